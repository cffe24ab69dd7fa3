/*
 * Decides whether a Bukkit item is a creeper spawn egg across server versions. It matches the
 * CREEPER_SPAWN_EGG material, or MONSTER_EGG with durability 50, or a MONSTER_EGG whose NBT
 * "EntityTag" holds a creeper id. Materials are looked up by name, so a name the running version
 * lacks resolves to null and never matches. A missing NBT compound or EntityTag gives false.
 */
package dev.sylavo.throwablecreepereggs.util;

import dev.sylavo.throwablecreepereggs.Core;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class LegacyConversion {

    public static boolean isCreeperEgg(ItemStack item) {
        final Material itemMaterial = item.getType();
        final Material monsterEgg = Material.getMaterial("MONSTER_EGG");
        if (itemMaterial == Material.getMaterial("CREEPER_SPAWN_EGG") || itemMaterial == monsterEgg && item.getDurability() == 50) {
            return true;
        } else if (itemMaterial == monsterEgg) {
            final int version = Core.getServerVersion();
            Object nbt = version <= 17 ? LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(item)) : NMS.getNBT(NMS.getItemStackNMS(item));
            if (nbt == null) return false;
            Object entityTag = LegacyNBT.getNBTBase(nbt, "EntityTag");
            if (entityTag == null) return false;
            String id = version <= 17 ? LegacyNBT.getString(LegacyNBT.getNBTBase(nbt, "EntityTag"), "id") : NBT.getString(nbt, "id");
            // Before 1.11 the id is "Creeper"; from 1.11 on it is the namespaced "minecraft:creeper".
            if (id != null && (id.equals("Creeper") || id.equals("minecraft:creeper"))) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Builds the plugin's marked creeper egg items and offers static queries over those items, the
 * entities thrown from them, and per-player throw cooldowns. Each egg is built from the YAML
 * config section for its type and tagged in its item NBT with a "Tce" flag and a "TceType" string,
 * using the Legacy helpers up to server version 17 and the newer helpers above it; itemIsUniqueEgg
 * reads that flag back. Thrown items and creepers are recognised by "Tce" metadata, with the
 * thrower stored under "ThrownByUUID" and "ThrownByName". The cooldown methods pass the player's
 * UUID to a Cooldowns constant and read their durations from the plugin config.
 */
package dev.sylavo.throwablecreepereggs;

import com.google.common.collect.Lists;

import dev.sylavo.throwablecreepereggs.cooldown.Cooldowns;
import dev.sylavo.throwablecreepereggs.util.LegacyConversion;
import dev.sylavo.throwablecreepereggs.util.LegacyNBT;
import dev.sylavo.throwablecreepereggs.util.LegacyNMS;
import dev.sylavo.throwablecreepereggs.util.NBT;
import dev.sylavo.throwablecreepereggs.util.NMS;
import dev.sylavo.throwablecreepereggs.util.StringFormat;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.MetadataValue;

public class TCEApi {
    /**
     * Reads section "creeper-egg-charged" when type is "charged" in any case, and "creeper-egg"
     * for any other type; the type string is still stored in TceType exactly as given.
     */
    public static ItemStack getUniqueEggItem(int quantity, String type) {
        YamlConfiguration config = Core.get().getYamlConfig();
        int version = Core.getServerVersion();

        ItemStack itemStack = null;
        Object nbt = null;

        String creeperEggPath = "creeper-egg" + (type.equalsIgnoreCase("charged") ? "-charged" : "");        
        String material = config.getString(creeperEggPath + ".material").toUpperCase();

        // Any of the three egg material names is mapped to the name this server version uses,
        // instead of being passed straight to Material.valueOf.
        if (material.equals("CREEPER_SPAWN_EGG") || material.equals("CREEPER_EGG") || material.equals("MONSTER_EGG")) {
            if (version > 12) {
                itemStack = new ItemStack(Material.valueOf("CREEPER_SPAWN_EGG"));
            } else {
                // Inside this branch the version is at most 12, so every version <= 17 test picks
                // the Legacy helper; the generic egg gets an EntityTag compound with id "Creeper"
                // and a durability of 50.
                itemStack = new ItemStack(Material.valueOf("MONSTER_EGG"));
                Object nms = null;
                nbt = version <= 17 ? LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(itemStack)) : NMS.getNBT(nms = NMS.getItemStackNMS(itemStack));
                Object tag = version <= 17 ? LegacyNBT.createNBTTagCompound() : NBT.getOrCreateCompoundTag(nms);
                if (version <= 17) LegacyNBT.setString(tag, "id", "Creeper");
                else NBT.setString(tag, "id", "Creeper");
                LegacyNBT.setNBTBase(nbt, "EntityTag", tag);
                itemStack = version <= 17 ? LegacyNMS.setNBT(itemStack, nbt) : NMS.setNBT(itemStack, nbt);
                // setNBT hands back the stack to keep, so the durability is set on that returned
                // stack, after the reassignment.
                itemStack.setDurability((short) 50);
            }
        } else {
            itemStack = new ItemStack(Material.valueOf(material));
        } 

        // The marker tags are written after the material branch, so they land on whichever stack
        // that branch produced, including one that already carries an EntityTag.
        if (version <= 17) {
            nbt = LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(itemStack));
            LegacyNBT.setBoolean(nbt, "Tce", true);
            LegacyNBT.setString(nbt, "TceType", type);
            itemStack = LegacyNMS.setNBT(itemStack, nbt);
        } else {
            nbt = NMS.getNBT(NMS.getItemStackNMS(itemStack));
            NBT.setBoolean(nbt, "Tce", true);
            NBT.setString(nbt, "TceType", type);
            itemStack = NMS.setNBT(itemStack, nbt);
        }

        ItemMeta itemStackMeta = itemStack.getItemMeta();
        // The glow is an enchantment; hiding its text needs ItemFlag, which is reached by
        // reflection and only above version 7; any reflection failure is printed and the egg keeps
        // a visible enchantment line.
        if (config.getBoolean(creeperEggPath + ".glowing")) {
            itemStackMeta.addEnchant(Enchantment.DURABILITY, 1, false);
            if (version > 7) {
                try {
                    Class<?> itemFlagClass = Class.forName("org.bukkit.inventory.ItemFlag");
                    Object itemFlag = itemFlagClass.getMethod("valueOf", String.class).invoke(itemFlagClass, "HIDE_ENCHANTS");
                    Class<?> itemFlagArrayClass = Class.forName("[Lorg.bukkit.inventory.ItemFlag;");
                    // getMethod also finds it where a superclass of the meta's runtime class
                    // declares it, as for spawn egg meta.
                    Method itemFlagsMethod = itemStackMeta.getClass().getMethod("addItemFlags", itemFlagArrayClass);
                    itemFlagsMethod.setAccessible(true);
                    // addItemFlags takes varargs, so the single HIDE_ENCHANTS flag is passed as a
                    // one-element ItemFlag array.
                    Object array = Array.newInstance(itemFlagClass, 1);
                    Array.set(array, 0, itemFlag);
                    itemFlagsMethod.invoke(itemStackMeta, array);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        itemStackMeta.setDisplayName(StringFormat.color(config.getString(creeperEggPath + ".display-name")));
        List<String> list = Lists.newArrayList();
        for (String lore : config.getStringList(creeperEggPath + ".lore")) {
            list.add(StringFormat.color(lore));
        }
        // An empty or missing lore list leaves the meta's lore untouched.
        if (!list.isEmpty()) itemStackMeta.setLore(list);
        itemStack.setItemMeta(itemStackMeta);
        // The amount is set last, on the stack that already holds the final NBT and meta.
        itemStack.setAmount(quantity);
        return itemStack;
    }

    /**
     * Returns the "Tce" boolean from the item's NBT, read with the helper matching the server
     * version, as in getUniqueEggItem.
     */
    public static boolean itemIsUniqueEgg(ItemStack itemStack) {
        int version = Core.getServerVersion();
        Object nbt = version <= 17 ? LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(itemStack)) : NMS.getNBT(NMS.getItemStackNMS(itemStack));  
        return version <= 17 ? LegacyNBT.getBoolean(nbt, "Tce") : NBT.getBoolean(nbt, "Tce");
    }

    public static boolean isCreeperEgg(ItemStack itemStack) {
        return LegacyConversion.isCreeperEgg(itemStack);
    }

    public static boolean entityIsTCE(Entity entity) {
        return entity.hasMetadata("Tce");
    }

    /**
     * Returns null unless the item carries "Tce" metadata; otherwise parses the first value stored
     * under "ThrownByUUID".
     */
    public static UUID getWhoThrewCreeperUUID(Item item) {
        if (item.hasMetadata("Tce")) {
            return UUID.fromString(item.getMetadata("ThrownByUUID").get(0).asString());
        }
        return null;
    }

    public static String getWhoThrewCreeperName(Item item) {
        if (item.hasMetadata("Tce")) {
            return item.getMetadata("ThrownByName").get(0).asString();
        }
        return null;
    }

    /**
     * The same lookups as the Item overloads, applied to a creeper's metadata.
     */
    public static UUID getWhoThrewCreeperUUID(Creeper creeper) {
        if (creeper.hasMetadata("Tce")) {
            return UUID.fromString(creeper.getMetadata("ThrownByUUID").get(0).asString());
        }
        return null;
    }

    public static String getWhoThrewCreeperName(Creeper creeper) {
        if (creeper.hasMetadata("Tce")) {
            return creeper.getMetadata("ThrownByName").get(0).asString();
        }
        return null;
    }

    public static boolean isOnCooldown(Player player, Cooldowns cooldownType) {
        return cooldownType.is(player.getUniqueId());
    }

    /**
     * Adds the player only when not already on cooldown and returns true only if this call started
     * it; a second call while active returns false and leaves the stored entry as it was.
     */
    public static boolean putOnCooldown(Player player, Cooldowns cooldownType) {
        UUID uuid = player.getUniqueId();
        boolean isAlready = cooldownType.is(player.getUniqueId());
        if (!isAlready) {
            cooldownType.add(uuid);
        }
        return !isAlready;
    }

    /**
     * Seconds left are the configured seconds minus the seconds since the stored millisecond
     * value, floored at 0: with a 5 s cooldown stored 2000 ms ago, 5 - 2.0 = 3.0; stored 7000 ms
     * ago gives -2.0, returned as 0. CHARGED reads "options.throwing-charged-cooldown-in-seconds",
     * every other type reads "options.throwing-cooldown-in-seconds".
     */
    public static double getRemainingCooldownTime(Player player, Cooldowns cooldownType) {
        Double timeDifference = (System.currentTimeMillis() - cooldownType.get(player.getUniqueId())) / 1000.0;
        String cooldownString = "options.throwing-" + (cooldownType == Cooldowns.CHARGED ? "charged-" : "") + "cooldown-in-seconds";
        double cooldown = Core.get().getConfig().getDouble(cooldownString);
        double timeRemaining = cooldown - timeDifference;
        return timeRemaining > 0 ? timeRemaining : 0;
    }

    public static void removeCooldown(Player player, Cooldowns cooldownType) {
        cooldownType.remove(player.getUniqueId());
    }

    /**
     * The untyped forms are fixed to Cooldowns.NORMAL; each one acts as the typed overload called
     * with NORMAL.
     */
    @Deprecated
    public static boolean isOnCooldown(Player player) {
        return Cooldowns.NORMAL.is(player.getUniqueId());
    }

    @Deprecated
    public static boolean putOnCooldown(Player player) {
        UUID uuid = player.getUniqueId();
        boolean isAlready = Cooldowns.NORMAL.is(player.getUniqueId());
        if (!isAlready) {
            Cooldowns.NORMAL.add(uuid);
        }
        return !isAlready;
    }

    @Deprecated
    public static double getRemainingCooldownTime(Player player) {
        Double timeDifference = (System.currentTimeMillis() - Cooldowns.NORMAL.get(player.getUniqueId())) / 1000.0;
        double cooldown = Core.get().getConfig().getDouble("options.throwing-cooldown-in-seconds");
        double timeRemaining = cooldown - timeDifference;
        return timeRemaining > 0 ? timeRemaining : 0;
    }

    @Deprecated
    public static void removeCooldown(Player player) {
        Cooldowns.NORMAL.remove(player.getUniqueId());
    }
}

// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.inventory.ItemStack;

/** The two conversions that the plug-in's NBT helpers reach by reflection. */
public final class CraftItemStack {
    private CraftItemStack() {
    }

    public static net.minecraft.server.v1_16_R3.ItemStack asNMSCopy(ItemStack original) {
        CraftMetaItem meta = (CraftMetaItem) original.getItemMeta();
        return new net.minecraft.server.v1_16_R3.ItemStack(original.getType(), original.getAmount(), original.getDurability(), meta, meta.tag);
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_16_R3.ItemStack original) {
        ItemStack stack = new ItemStack(original.type, original.amount);
        stack.setDurability(original.durability);
        CraftMetaItem meta = (CraftMetaItem) original.meta.clone();
        meta.tag = original.hasTag() ? original.getTag().clone() : null;
        stack.setItemMeta(meta);
        return stack;
    }
}

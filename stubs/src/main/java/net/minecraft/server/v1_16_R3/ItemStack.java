// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package net.minecraft.server.v1_16_R3;

import org.bukkit.inventory.meta.ItemMeta;

/** The server's copy of a stack (CraftItemStack.asNMSCopy): what the Bukkit stack held, its tag apart. */
public class ItemStack {
    public final org.bukkit.Material type;
    public final int amount;
    public final short durability;
    public final ItemMeta meta;
    private NBTTagCompound tag;

    public ItemStack(org.bukkit.Material type, int amount, short durability, ItemMeta meta, NBTTagCompound tag) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
        this.meta = meta;
        this.tag = tag;
    }

    public boolean hasTag() {
        return tag != null;
    }

    public NBTTagCompound getTag() {
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }
}

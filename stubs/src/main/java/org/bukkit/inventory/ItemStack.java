// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Deprecated
    public short getDurability() {
        return durability;
    }

    @Deprecated
    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getMaxStackSize() {
        return 64;
    }

    /** A copy: changes reach the stack through setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /** Same type, durability and meta (name, lore, enchantments, flags and tag), whatever the amount. */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && type == stack.type && durability == stack.durability && getItemMeta().equals(stack.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack stack = (ItemStack) super.clone();
            stack.meta = meta == null ? null : meta.clone();
            return stack;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        return amount + " x " + type + (meta == null ? "" : " " + meta);
    }
}

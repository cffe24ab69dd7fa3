/*
 * Converts between Bukkit ItemStacks and server item stacks on older servers through the versioned
 * CraftItemStack class, and reads or writes an item's NBT compound. setNBT writes the tag onto a
 * converted server stack and converts that stack back, so callers must use the returned ItemStack.
 * Every failure prints its trace and yields null.
 */
package dev.sylavo.throwablecreepereggs.util;

import dev.sylavo.throwablecreepereggs.Core;

import org.bukkit.inventory.ItemStack;

public class LegacyNMS {

    public static Class<?> getCraftItemStack(ItemStack item) {
        try {
            return Class.forName("org.bukkit.craftbukkit." + Core.getServerNMS() + ".inventory.CraftItemStack");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Object getItemStackNMS(ItemStack item) {
        try {
            Class<?> c = getCraftItemStack(item);
            return c.getMethod("asNMSCopy", ItemStack.class).invoke(c, item);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static ItemStack getItemStack(Class<?> c, Object itemStackNMS) {
        try {
            return (ItemStack) c.getMethod("asBukkitCopy", itemStackNMS.getClass()).invoke(c, itemStackNMS);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static Object getNBT(Object itemStackNMS) {
        try {
            // A fresh empty compound is the default, so an item without a tag yields an empty
            // compound rather than null. null comes back only when reflection fails.
            Object nbtTagCompound = LegacyNBT.createNBTTagCompound();

            if ((boolean) itemStackNMS.getClass().getMethod("hasTag").invoke(itemStackNMS)) {
                nbtTagCompound = itemStackNMS.getClass().getMethod("getTag").invoke(itemStackNMS);
            }
            return nbtTagCompound;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static ItemStack setNBT(ItemStack item, Object nbtTagCompound) {
        try {
            Object itemStackNMS = getItemStackNMS(item);

            // setTag is looked up with the compound class from LegacyNBT, so nbtTagCompound must
            // be an instance of that class.
            itemStackNMS.getClass().getMethod("setTag", LegacyNBT.getNBTTagCompoundClass()).invoke(itemStackNMS, nbtTagCompound);
            return getItemStack(getCraftItemStack(item), itemStackNMS);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

/*
 * Bridges Bukkit ItemStacks and server item stacks on newer servers through the versioned
 * CraftItemStack class, and reads or writes an item's NBT compound using per-version method names.
 * getNBT starts from NBT.getOrCreateCompoundTag and then replaces that compound with the result of
 * a version-specific getter. setNBT applies the compound to a converted stack and converts it
 * back, so callers must use the returned item.
 */
package dev.sylavo.throwablecreepereggs.util;

import dev.sylavo.throwablecreepereggs.Core;

import org.bukkit.inventory.ItemStack;

public class NMS {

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
        Object nbtTagCompound = NBT.getOrCreateCompoundTag(itemStackNMS);
        try {
            // On v1_18_R1 the fresh compound is replaced only when "r" returns true. Version 19
            // uses "v", version 20 and above use "w", and any other version keeps the compound
            // from getOrCreateCompoundTag. If a getter throws, the earlier compound is returned.
            if (Core.getServerNMS().equals("v1_18_R1")) {
                if ((boolean) itemStackNMS.getClass().getMethod("r").invoke(itemStackNMS)) {
                    nbtTagCompound = itemStackNMS.getClass().getMethod("s").invoke(itemStackNMS);
                }
            } else if (Core.getServerVersion() == 19) {
                nbtTagCompound = itemStackNMS.getClass().getMethod("v").invoke(itemStackNMS);
            } else if (Core.getServerVersion() >= 20) {
                nbtTagCompound = itemStackNMS.getClass().getMethod("w").invoke(itemStackNMS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nbtTagCompound;
    }

    public static ItemStack setNBT(ItemStack item, Object nbtTagCompound) {
        try {
            Object itemStackNMS = getItemStackNMS(item);

            // Both "c" and "b" receive the same compound, in that order, and both are looked up
            // with the class from NBT.getCompoundTagClass.
            itemStackNMS.getClass().getMethod("c", NBT.getCompoundTagClass()).invoke(itemStackNMS, nbtTagCompound);
            itemStackNMS.getClass().getMethod("b", NBT.getCompoundTagClass()).invoke(itemStackNMS, nbtTagCompound);
            return getItemStack(getCraftItemStack(item), itemStackNMS);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

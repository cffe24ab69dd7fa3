/*
 * Reflection helpers for NBT compounds on newer servers. From version 18 on the compound methods
 * carry short names, and below 18 they use readable names such as putBoolean and getString.
 * getOrCreateCompoundTag supplies the starting compound for NMS.getNBT: on v1_18_R1 it creates an
 * empty one, and otherwise it calls the item stack's "u" method. Each helper prints and swallows
 * exceptions, returning null or false.
 */
package dev.sylavo.throwablecreepereggs.util;

import dev.sylavo.throwablecreepereggs.Core;

import java.lang.reflect.Method;

public class NBT {

    public static Object getOrCreateCompoundTag(Object itemStackNMS) {
        try {
            if (Core.getServerNMS().equals("v1_18_R1")) {
                return getCompoundTagClass().newInstance();
            }
            return itemStackNMS.getClass().getMethod("u").invoke(itemStackNMS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class<?> getCompoundTagClass() {
        try {
            if (Core.getServerVersion() >= 18) {
                return Class.forName("net.minecraft.nbt.NBTTagCompound");
            }
            return Class.forName("net.minecraft.nbt.CompoundTag");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void setBoolean(Object nbtTagCompound, String key, boolean bool) {
        try {
            final String methodName = Core.getServerVersion() >= 18 ? "a" : "putBoolean";
            // getDeclaredMethod searches only the compound's own class, and setAccessible allows
            // the call even when the method is not public. A method that is only inherited would
            // not be found, and the call would fall into the catch.
            Method method = nbtTagCompound.getClass().getDeclaredMethod(methodName, String.class, boolean.class);
            method.setAccessible(true);
            method.invoke(nbtTagCompound, key, bool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(Object nbtTagCompound, String key) {
        try {
            final String methodName = Core.getServerVersion() >= 18 ? "q" : "getBoolean";
            Method method = nbtTagCompound.getClass().getDeclaredMethod(methodName, String.class);
            method.setAccessible(true);
            return (boolean) method.invoke(nbtTagCompound, key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setString(Object nbtTagCompound, String key, String value) {
        try {
            // On 18 and above, "a" serves both setBoolean and setString; the String or boolean
            // parameter type selects the overload.
            final String methodName = Core.getServerVersion() >= 18 ? "a" : "putString";
            Method method = nbtTagCompound.getClass().getDeclaredMethod(methodName, String.class, String.class);
            method.setAccessible(true);
            method.invoke(nbtTagCompound, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(Object nbtTagCompound, String key) {
        try {
            final String methodName = Core.getServerVersion() >= 18 ? "l" : "getString";
            Method method = nbtTagCompound.getClass().getDeclaredMethod(methodName, String.class);
            method.setAccessible(true);
            return (String) method.invoke(nbtTagCompound, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Reflection wrappers around the server's NBTTagCompound for older servers: they create a compound
 * and set or get nested tags, booleans and strings by key. The class is loaded from
 * net.minecraft.nbt from version 17 on, and from the versioned net.minecraft.server package before
 * that. Every method catches any exception, prints its trace and returns null or false, or does
 * nothing in the case of a setter, so callers must check results for null.
 */
package dev.sylavo.throwablecreepereggs.util;

import dev.sylavo.throwablecreepereggs.Core;

public class LegacyNBT {

    public static Object createNBTTagCompound() {
        try {
            // newInstance needs an accessible no-argument constructor. If getNBTTagCompoundClass
            // returned null, the resulting NullPointerException is caught here and null is
            // returned.
            return getNBTTagCompoundClass().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Class<?> getNBTTagCompoundClass() {
        try {
            if (Core.getServerVersion() >= 17) {
                return Class.forName("net.minecraft.nbt.NBTTagCompound");
            }
            return Class.forName("net.minecraft.server." + Core.getServerNMS() + ".NBTTagCompound");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void setNBTBase(Object nbtTagCompound, String key, Object nbtBase) {
        try {
            Class<?> nbtBaseClass = null;
            if (Core.getServerVersion() >= 17) {
                nbtBaseClass = Class.forName("net.minecraft.nbt.NBTBase");
            } else {
                nbtBaseClass = Class.forName("net.minecraft.server." + Core.getServerNMS() + ".NBTBase");
            }
            // The lookup uses the declared parameter type NBTBase, so any NBTBase subtype can be
            // passed as the value. The NBTBase class is resolved by the same version split as the
            // compound class.
            nbtTagCompound.getClass().getMethod("set", String.class, nbtBaseClass).invoke(nbtTagCompound, key, nbtBase);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Object getNBTBase(Object nbtTagCompound, String key) {
        try {
            // The method is found on the compound's runtime class, so the result is whatever tag
            // object the server stores under the key, returned untyped.
            return nbtTagCompound.getClass().getMethod("get", String.class).invoke(nbtTagCompound, key);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static void setBoolean(Object nbtTagCompound, String key, boolean bool) {
        try {
            nbtTagCompound.getClass().getMethod("setBoolean", String.class, boolean.class).invoke(nbtTagCompound, key, bool);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean getBoolean(Object nbtTagCompound, String key) {
        try {
            return (boolean) nbtTagCompound.getClass().getMethod("getBoolean", String.class).invoke(nbtTagCompound, key);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static void setString(Object nbtTagCompound, String key, String value) {
        try {
            nbtTagCompound.getClass().getMethod("setString", String.class, String.class).invoke(nbtTagCompound, key, value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getString(Object nbtTagCompound, String key) {
        try {
            return (String) nbtTagCompound.getClass().getMethod("getString", String.class).invoke(nbtTagCompound, key);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

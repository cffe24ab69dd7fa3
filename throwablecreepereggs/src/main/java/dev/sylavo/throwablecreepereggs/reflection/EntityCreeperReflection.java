/*
 * Finds, by reflection, the no-argument method on a creeper's server object that is used to make
 * it explode, choosing the method name from the NMS version string. The method is cached in a
 * static field and getExplodeMethod returns it, so setupExplosionMethod must run first. A later
 * call replaces the cached value, and any version not listed falls back to "explode".
 */
package dev.sylavo.throwablecreepereggs.reflection;

import dev.sylavo.throwablecreepereggs.Core;

import java.lang.reflect.Method;

public class EntityCreeperReflection {
    private static Method explosionMethod;

    /**
     * getDeclaredMethod searches only the runtime class of object and not its superclasses, so the
     * object's own class must declare the named method. If the lookup fails, the stack trace is
     * printed and the previously cached method, which may be null, is returned.
     */
    public static Method setupExplosionMethod(Object object, String version) {
        Class<?> objectClass = object.getClass();
        String subversion = Core.getSpecificServerVersion();
        String methodName = "explode";
        switch (version) {
            case "v1_20_R2":
                methodName = "gg";
                break;
            case "v1_20_R1":
                methodName = "gb";
                break;
            case "v1_10_R1":
                methodName = "dk";
                break;
            case "v1_11_R1":
                methodName = "dn";
                break;
            case "v1_12_R1":
                methodName = "dr";
                break;
            case "v1_13_R1":
                methodName = "dF";
                break;
            case "v1_13_R2":
                methodName = "dE";
                break;
            case "v1_14_R1":
                methodName = "eb";
                break;
            case "v1_18_R1":
                methodName = "fB";
                break;
            case "v1_18_R2":
                methodName = "fC";
                break;
            case "v1_19_R1":
                try {
                    // Because && binds tighter than ||, subversion "19.0" picks fN and "19.1" or
                    // "19.2" picks fM. Any other subversion picks fN only when the declared fields
                    // "e" and "ca" are both of type int. A reflection error falls back to fM.
                    if (subversion.equals("19.0") || !subversion.equals("19.1") && !subversion.equals("19.2")
                            && objectClass.getDeclaredField("e").getType() == int.class && objectClass.getDeclaredField("ca").getType() == int.class) {
                        methodName = "fN";
                    } else {
                        methodName = "fM";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    methodName = "fM";
                }
                break;
            case "v1_19_R2":
                methodName = "fP";
                break;
            case "v1_7_R1":
                methodName = "cc";
                break;
            case "v1_7_R2":
            case "v1_7_R3":
                methodName = "ce";
                break;
            case "v1_8_R1":
                methodName = "cp";
                break;
            case "v1_8_R2":
            case "v1_8_R3":
                methodName = "cr";
                break;
            case "v1_9_R1":
                methodName = "df";
                break;
            case "v1_9_R2":
                methodName = "dg";
                break;
            default:
                break;
        }
        try {
            explosionMethod = objectClass.getDeclaredMethod(methodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return explosionMethod;
    }

    public static Method getExplodeMethod() {
        return explosionMethod;
    }
}

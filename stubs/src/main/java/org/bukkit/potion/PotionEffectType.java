// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType ABSORPTION = new PotionEffectType() {
    };
    public static final PotionEffectType INVISIBILITY = new PotionEffectType() {
    };

    private PotionEffectType() {
    }
}

// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit;

public enum Material {
    AIR, BEDROCK, STONE, DIRT, GRASS_BLOCK, COBWEB, OBSIDIAN, SPAWNER, DISPENSER,
    CREEPER_SPAWN_EGG, SNOWBALL, DIAMOND_SWORD;

    /** Null for a name this server does not know, such as the legacy MONSTER_EGG. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit;

import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Unlike a server's, a later call replaces the server, so that each test can start its own. */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static String getBukkitVersion() {
        return server.getBukkitVersion();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static ItemFactory getItemFactory() {
        return server.getItemFactory();
    }
}

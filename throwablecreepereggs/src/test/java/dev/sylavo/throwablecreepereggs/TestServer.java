package dev.sylavo.throwablecreepereggs;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;

/**
 * Starts the host stand-in in a folder and loads TCE from its plugin.yml, as the server would, with the CoreProtect or
 * WildStacker stand-in first where a test names it.
 */
final class TestServer {

    private TestServer() {
    }

    static CraftServer start(Path folder, String... standIns) throws Exception {
        CraftServer server = new CraftServer(folder.toFile());
        ClassLoader loader = TestServer.class.getClassLoader();
        for (String standIn : standIns)
            server.getPluginManager().loadPlugin(new File("../stubs/src/main/plugins/" + standIn + ".yml").toURI().toURL(), loader);
        server.getPluginManager().loadPlugin(loader.getResource("plugin.yml"), loader);
        server.getPluginManager().enablePlugins();
        return server;
    }

    /** Sets a key of the config that the running plug-in reads. */
    static void config(String path, Object value) {
        Core.get().getYamlConfig().set(path, value);
    }

    static void ticks(CraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++)
            server.tick();
    }

    /** A player that joined and holds the given eggs, given by /tce give from the console. */
    static CraftPlayer playerWithEggs(CraftServer server, String name, String type, int amount) {
        CraftPlayer player = server.join(name);
        server.dispatchCommand(server.getConsoleSender(), "tce give " + name + " " + type + " " + amount);
        return player;
    }

    /** The thrown egg item in the world, or null. */
    static Item thrownEgg(CraftServer server) {
        for (Entity entity : server.getWorld().getEntities())
            if (entity instanceof Item && entity.hasMetadata("Tce"))
                return (Item) entity;
        return null;
    }
}

// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;

/**
 * The console: loads every plugin jar in plugins/ of the working folder, enables them, then reads lines until "stop" or the
 * end of input: join NAME, click NAME left|right, drop NAME, tick [N] (20 ticks a second), setblock X Y Z MATERIAL, stop, or a
 * console command.
 */
public final class Main {
    private Main() {
    }

    /**
     * The arguments are ignored, unlike CraftBukkit's Main, which parses them as server options.
     */
    public static void main(String[] args) throws Exception {
        CraftServer server = new CraftServer(new File("."));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        if (jars != null)
            for (File jar : jars)
                server.getPluginManager().loadPlugin(jar);
        server.getPluginManager().enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split("\\s+");
            if (!line.trim().isEmpty())
                System.out.println("> " + line.trim());
            CraftPlayer player = words.length > 1 ? (CraftPlayer) server.getPlayer(words[1]) : null;
            switch (words[0]) {
            case "":
                break;
            case "join":
                if (words.length == 2)
                    server.log(server.join(words[1]).getName() + " joined the game");
                else
                    System.out.println("Usage: join <name>");
                break;
            case "click":
            case "drop":
                if (player == null)
                    System.out.println("No player named " + (words.length > 1 ? words[1] : "(none)"));
                else if (words[0].equals("drop"))
                    server.drop(player);
                else if (words.length == 3 && (words[2].equals("left") || words[2].equals("right")))
                    server.click(player, words[2].equals("left"));
                else
                    System.out.println("Usage: click <name> left|right");
                if (player != null)
                    System.out.println(player.getName() + " holds " + (player.getInventory().getItem(0) == null ? "nothing" : player.getInventory().getItem(0)));
                break;
            case "tick":
                try {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        long start = System.nanoTime();
                        server.tick();
                        // The world advances only on a tick command, where a real server ticks by
                        // itself; each tick is padded to 50 ms, so one taking 12 ms sleeps 38.
                        Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
                    }
                } catch (NumberFormatException e) {
                    System.out.println("Usage: tick [number of ticks]");
                }
                break;
            case "setblock":
                try {
                    server.getWorld().setType(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Material.valueOf(words[4].toUpperCase()));
                } catch (RuntimeException e) {
                    System.out.println("Usage: setblock <x> <y> <z> <material>");
                }
                break;
            default:
                server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        }
        server.stop();
        System.out.println("Stopped");
    }
}

// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftMetaItem;
import org.bukkit.craftbukkit.v1_16_R3.scheduler.CraftScheduler;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;

/**
 * The host: one world, its players, the plugins in the folder it starts in, commands from the console, and ticks. What it
 * prints (console lines, players' messages as "[name] ...", cancelled actions, explosions, deaths) is kept in getLog().
 */
public class CraftServer implements Server {
    private final CraftPluginManager pluginManager;
    private final CraftScheduler scheduler = new CraftScheduler();
    private final CraftWorld world = new CraftWorld();
    private final List<String> log = new ArrayList<>();
    private String bukkitVersion = "1.16.5-R0.1-SNAPSHOT";
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            log(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    /** The server of this process from now on, its plugins' data under folder/plugins. */
    public CraftServer(File folder) {
        HandlerList.unregisterAll();
        pluginManager = new CraftPluginManager(new File(folder, "plugins"));
        Bukkit.setServer(this);
    }

    public void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    public List<String> getLog() {
        return log;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public CraftWorld getWorld() {
        return world;
    }

    @Override
    public String getBukkitVersion() {
        return bukkitVersion;
    }

    /** For tests: the version this server reports from now on, as another 1.x server would. */
    public void setBukkitVersion(String version) {
        bukkitVersion = version;
    }

    @Override
    public Player getPlayer(String name) {
        for (Entity entity : world.getEntities())
            if (entity instanceof Player && ((Player) entity).getName().equalsIgnoreCase(name))
                return (Player) entity;
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return Collections.<World>singletonList(world);
    }

    @Override
    public CraftPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ItemFactory getItemFactory() {
        return material -> new CraftMetaItem();
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return pluginManager.commands.get(name.toLowerCase());
    }

    public String getPermissionDefault(String permission) {
        return pluginManager.permissionDefaults.get(permission);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What the command offers for the last word of an unfinished line such as "tce give ". */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? Collections.<String>emptyList() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Joins as a player who is not an op, at 0.5 64 0.5, looking ahead and a little up. */
    public CraftPlayer join(String name) {
        return world.addEntity(new CraftPlayer(world, new Location(world, 0.5, 64, 0.5, 0, -20), name));
    }

    /** A left click in the air, or a right click on the block the player stands on, with the held item. */
    public void click(CraftPlayer player, boolean left) {
        ItemStack hand = player.getInventory().getItem(0);
        PlayerInteractEvent event = left ? new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, hand, null, null)
                : new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, hand, player.getLocation().add(0, -1, 0).getBlock(), BlockFace.UP);
        pluginManager.callEvent(event);
        if (event.isCancelled())
            log(player.getName() + "'s " + (left ? "left" : "right") + " click was cancelled");
    }

    /** Drops one of the held item ahead of the player; then, as 1.16.5 does on the arm swing, a left click in the air. */
    public void drop(CraftPlayer player) {
        ItemStack hand = player.getInventory().getItem(0);
        if (hand == null)
            return;
        ItemStack one = hand.clone();
        one.setAmount(1);
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() == 0)
            player.setItemInHand(null);
        Item item = world.dropItem(player.getEyeLocation(), one);
        item.setVelocity(player.getLocation().getDirection().multiply(0.3));
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            item.remove();
            player.getInventory().addItem(one);
            log(player.getName() + "'s drop was cancelled");
        }
        click(player, true);
    }

    /** One server tick: due tasks, then the world's entities. */
    public void tick() {
        scheduler.tick();
        world.tick();
    }

    /** Disables the plugins, last enabled first. */
    public void stop() {
        pluginManager.disablePlugins();
    }
}

// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventoryPlayer;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

/** A player: messages (printed and kept), permissions, game mode and an inventory whose first slot is the hand. */
public class CraftPlayer extends CraftLivingEntity implements Player {
    private final String name;
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer();
    private final List<String> messages = new ArrayList<>();
    private final Map<String, Boolean> permissions = new HashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;

    public CraftPlayer(CraftWorld world, Location location, String name) {
        super(world, location, EntityType.PLAYER);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        ((CraftServer) Bukkit.getServer()).log("[" + name + "] " + message);
    }

    /** What this player was sent, in order. */
    public List<String> getMessages() {
        return messages;
    }

    /** A permission set here wins; otherwise the plugin.yml default for a player who is no op (an undeclared one is the ops' alone). */
    @Override
    public boolean hasPermission(String permission) {
        if (permissions.containsKey(permission))
            return permissions.get(permission);
        String byDefault = ((CraftServer) Bukkit.getServer()).getPermissionDefault(permission);
        switch (byDefault == null ? "op" : byDefault) {
        case "true":
            return true;
        case "false":
            return false;
        case "not op":
            return true;
        default:
            return false;
        }
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public CraftInventoryPlayer getInventory() {
        return inventory;
    }

    /** The held stack itself, or air when the hand is empty. */
    @Override
    public ItemStack getItemInHand() {
        ItemStack hand = inventory.getItem(0);
        return hand == null ? new ItemStack(Material.AIR) : hand;
    }

    @Override
    public void setItemInHand(ItemStack item) {
        inventory.setItem(0, item);
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    /** Prints the death message that the listeners leave, then respawns where the player stands. */
    @Override
    protected void die() {
        PlayerDeathEvent event = new PlayerDeathEvent(this, new ArrayList<>(), 0, deathMessage());
        Bukkit.getPluginManager().callEvent(event);
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty())
            ((CraftServer) Bukkit.getServer()).log(event.getDeathMessage());
        health = 20;
    }

    private String deathMessage() {
        EntityDamageEvent cause = getLastDamageCause();
        if (cause instanceof EntityDamageByEntityEvent) {
            org.bukkit.entity.Entity damager = ((EntityDamageByEntityEvent) cause).getDamager();
            String by = damager instanceof Player ? ((Player) damager).getName() : damager instanceof Creeper ? "Creeper" : damager.getType().name();
            return name + (cause.getCause() == DamageCause.ENTITY_EXPLOSION ? " was blown up by " : " was slain by ") + by;
        }
        return name + " died";
    }
}

/*
 * Plugin entry point: it loads config.yml, builds the shared CobwebTicking, registers the
 * listeners and the tce command, and offers a static handle and server-version parsers. Listeners
 * use those parsers to choose their reflection and NBT paths. Other classes reach this state
 * through get(), so they depend on onEnable having run. onDisable removes entities that carry
 * "Tce" metadata.
 */
package dev.sylavo.throwablecreepereggs;

import dev.sylavo.throwablecreepereggs.command.TceCommand;
import dev.sylavo.throwablecreepereggs.command.completion.TceCommandCompletion;
import dev.sylavo.throwablecreepereggs.listener.CreeperEggDropListener;
import dev.sylavo.throwablecreepereggs.listener.CreeperEggDroppedFixesListener;
import dev.sylavo.throwablecreepereggs.listener.CreeperExplosionListener;
import dev.sylavo.throwablecreepereggs.listener.CreeperTargetListener;
import dev.sylavo.throwablecreepereggs.listener.PlayerDeathListener;
import dev.sylavo.throwablecreepereggs.listener.ThrowingCreeperEggListener;
import dev.sylavo.throwablecreepereggs.listener.compatibility.WildStackerListener;
import dev.sylavo.throwablecreepereggs.protection.CobwebTicking;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

public class Core extends JavaPlugin {

    /**
     * Set at the start of onEnable; get() returns null before that.
     */
    private static Core core;
    private YamlConfiguration config;

    private CobwebTicking cobwebTicking;

    private ThrowingCreeperEggListener throwingCreeperEggListener;

    @SuppressWarnings("all")
    @Override
    public void onEnable() {
        core = this;

        // The default file is written only when none exists, so an edited config is kept.
        File file = new File(getDataFolder() + "/config.yml");
        if (!file.exists()) { saveDefaultConfig(); }
        config = (YamlConfiguration) getConfig();

        this.cobwebTicking = new CobwebTicking();

        Bukkit.getPluginManager().registerEvents(new PlayerDeathListener(), this);
        Bukkit.getPluginManager().registerEvents(new CreeperExplosionListener(), this);
        // A reference is kept so other code can cancel pending explosions through
        // getThrowingCreeperEggListener.
        Bukkit.getPluginManager().registerEvents(throwingCreeperEggListener = new ThrowingCreeperEggListener(), this);

        Bukkit.getPluginManager().registerEvents(new CreeperTargetListener(), this);
        Bukkit.getPluginManager().registerEvents(new CreeperEggDroppedFixesListener(), this);

        Bukkit.getPluginManager().registerEvents(new CreeperEggDropListener(), this);

        getCommand("tce").setExecutor(new TceCommand());
        getCommand("tce").setTabCompleter(new TceCommandCompletion());

        // The WildStacker listener is registered only when that plugin is present.
        if (Bukkit.getPluginManager().getPlugin("WildStacker") != null) { Bukkit.getPluginManager().registerEvents(new WildStackerListener(), this); }
    }

    public static Core get() { return core; }
    public YamlConfiguration getYamlConfig() { return config; }

    /**
     * Restores a missing file from the default, then re-reads it and replaces the cached config,
     * so getYamlConfig callers see the new values.
     */
    public void reload() {
        File file = new File(core.getDataFolder() + "/config.yml");
        if (!file.exists()) { saveDefaultConfig(); }
        reloadConfig();
        config = (YamlConfiguration) getConfig();
    }

    /**
     * Splits the CraftBukkit package text on dots, takes the fourth part and cuts off any ",
     * version" suffix: "package org.bukkit.craftbukkit.v1_16_R3" gives "v1_16_R3".
     */
    public static String getServerNMS() {
        return Bukkit.getServer().getClass().getPackage().toString().split("\\.")[3].split(",")[0];
    }

    /**
     * Takes the text after the first underscore of the same package string: v1_16_R3 gives 16.
     */
    public static int getServerVersion() {
        return Integer.valueOf((Bukkit.getServer().getClass().getPackage().toString().split("_")[1]));
    }

    /**
     * Keeps the part before the first dash and strips the leading "1.": "1.19.2-R0.1-SNAPSHOT"
     * becomes "#1.19.2", then "19.2".
     */
    public static String getSpecificServerVersion() {
        String version = Bukkit.getBukkitVersion();
        version = "#" + version.split("-")[0];
        return version.replace("#1.", "");
    }

    /**
     * Bukkit metadata lives only in memory, so thrown eggs and their creepers are removed here
     * instead of being left in the world untagged.
     */
    public void onDisable() {
        for (World world : Bukkit.getServer().getWorlds()) {
            for (Entity e : world.getEntities()) { if (e.hasMetadata("Tce")) { e.remove(); } }
        }
    }

    public CobwebTicking getCobwebTicking() { return cobwebTicking; }

    public ThrowingCreeperEggListener getThrowingCreeperEggListener() { return throwingCreeperEggListener; }
}

/*
 * Bootstraps the plugin: onEnable fills the static instance, loads config.yml (writing the default
 * if absent), creates the cobweb ticker, registers the event listeners and the tce command, then
 * hooks WildStacker and CoreProtect only when those plugins are installed. Other code reaches the
 * shared state through get() and the getters below, so it is valid only after onEnable has run.
 * The static version helpers parse the server's implementation package name and the Bukkit version
 * string. On disable, every entity carrying "Tce" metadata in every world is removed.
 */
package dev.sylavo.throwablecreepereggs;

import dev.sylavo.throwablecreepereggs.command.TceCommand;
import dev.sylavo.throwablecreepereggs.command.completion.TceCommandCompletion;
import dev.sylavo.throwablecreepereggs.compatibility.CoreProtectLogging;
import dev.sylavo.throwablecreepereggs.listener.CreeperEggDropListener;
import dev.sylavo.throwablecreepereggs.listener.CreeperEggDroppedFixesListener;
import dev.sylavo.throwablecreepereggs.listener.CreeperExplosionListener;
import dev.sylavo.throwablecreepereggs.listener.CreeperTargetListener;
import dev.sylavo.throwablecreepereggs.listener.ExplosionEntityDamageListener;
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
     * Set as the first step of onEnable, so get() returns this instance to code run during the
     * rest of enabling.
     */
    private static Core core;
    /**
     * Cached cast of getConfig(); reload() must refresh it because reloadConfig() replaces the
     * underlying object.
     */
    private YamlConfiguration config;
    private CobwebTicking cobwebTicking;
    private ThrowingCreeperEggListener throwingCreeperEggListener;
    /**
     * True only if CoreProtect was present when the plugin was enabled; it is never reset later.
     */
    private boolean foundCoreProtect;

    public void onEnable() {
        core = this;

        File configFile = new File(this.getDataFolder() + "/config.yml");
        if (!configFile.exists())
            this.saveDefaultConfig();

        config = (YamlConfiguration) this.getConfig();

        cobwebTicking = new CobwebTicking();

        Bukkit.getPluginManager().registerEvents(new PlayerDeathListener(), this);
        Bukkit.getPluginManager().registerEvents(new CreeperExplosionListener(), this);
        Bukkit.getPluginManager().registerEvents(throwingCreeperEggListener = new ThrowingCreeperEggListener(), this);
        Bukkit.getPluginManager().registerEvents(new CreeperTargetListener(), this);
        Bukkit.getPluginManager().registerEvents(new CreeperEggDroppedFixesListener(), this);
        Bukkit.getPluginManager().registerEvents(new CreeperEggDropListener(), this);
        Bukkit.getPluginManager().registerEvents(new ExplosionEntityDamageListener(), this);

        this.getCommand("tce").setExecutor(new TceCommand());
        this.getCommand("tce").setTabCompleter(new TceCommandCompletion());

        //Compatibility listeners
        if (Bukkit.getPluginManager().getPlugin("WildStacker") != null)
            Bukkit.getPluginManager().registerEvents(new WildStackerListener(), this);
        if (Bukkit.getPluginManager().getPlugin("CoreProtect") != null) {
            foundCoreProtect = true;
            new CoreProtectLogging();
        }
    }

    public static Core get() {
        return core;
    }

    public YamlConfiguration getYamlConfig() {
        return this.config;
    }

    //reloads the config from disk, restoring the default file if it is missing
    public void reload() {
        File configFile = new File(core.getDataFolder() + "/config.yml");
        if (!configFile.exists())
            this.saveDefaultConfig();

        this.reloadConfig();
        // Re-fetched here because the field still points at the configuration object from before
        // the reload.
        this.config = (YamlConfiguration) this.getConfig();
    }

    //gets the server's version ie: "v1_9_R1" or "v1_17_R1"
    public static String getServerNMS() {
        // Package.toString() yields text like "package org.bukkit.craftbukkit.v1_17_R1, ...", so
        // dot-part 3 is "v1_17_R1, ..." and cutting at the comma leaves "v1_17_R1".
        return Bukkit.getServer().getClass().getPackage().toString().split("\\.")[3].split(",")[0];
    }

    //gets the server's version ie: 12 from a 1.12.2 version server
    public static int getServerVersion() {
        // From the same package text, "..._17_R1" splits on "_" so part 1 is "17".
        return Integer.valueOf(Bukkit.getServer().getClass().getPackage().toString().split("_")[1]);
    }

    //gets the version after "1." as text, ie: "17.1" from a 1.17.1 version server
    public static String getSpecificServerVersion() {
        String bukkitVersion = Bukkit.getBukkitVersion(); //1.8.2-R0.1-SNAPSHOT --> or these --> 1.9.4-R0.1-SNAPSHOT
        // The "#" marker makes only the leading "1." match, so "1.21.1" gives "21.1"; a plain
        // replace would also strip the inner "1." and give "21".
        bukkitVersion = "#" + bukkitVersion.split("-")[0]; //#1.8.2    -->   #1.9.4
        return bukkitVersion.replace("#1.", "");
    }

    //clear metadata entities on plugin disable
    @Override
    public void onDisable() {
        //cleanup existing metadata entities
        for (World w : Bukkit.getServer().getWorlds())
            for (Entity e : w.getEntities())
                if (e.hasMetadata("Tce"))
                    e.remove();
    }

    public CobwebTicking getCobwebTicking() {
        return cobwebTicking;
    }

    public ThrowingCreeperEggListener getThrowingCreeperEggListener() {
        return throwingCreeperEggListener;
    }

    public boolean isFoundCoreProtect() {
        return foundCoreProtect;
    }

    public double getDamagePercentage() {
        // Read on each call, so a reload takes effect immediately; Bukkit returns 0.0 when the key
        // is missing.
        return config.getDouble("options.explosion-damage-percentage");
    }

}

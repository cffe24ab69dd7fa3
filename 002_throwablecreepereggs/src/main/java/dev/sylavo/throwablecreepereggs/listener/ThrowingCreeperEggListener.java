/*
 * Turns left-clicks with tagged creeper eggs into throws. One egg leaves the held stack and is
 * dropped as a tagged item entity that cannot be picked up, and it later explodes through a
 * creeper spawned riding it. With the fuse-animation option on servers above 14, the server's
 * creeper fuse does the exploding; otherwise chained scheduled tasks set the radius by reflection
 * and call the NMS explode method. creeperExplosionTasks maps each thrown item's entity id to its
 * pending stage. Drop events flag the player so the next interact event is skipped.
 */
package dev.sylavo.throwablecreepereggs.listener;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.cooldown.Cooldowns;
import dev.sylavo.throwablecreepereggs.reflection.EntityCreeperReflection;
import dev.sylavo.throwablecreepereggs.util.LegacyConversion;
import dev.sylavo.throwablecreepereggs.util.LegacyNBT;
import dev.sylavo.throwablecreepereggs.util.LegacyNMS;
import dev.sylavo.throwablecreepereggs.util.NBT;
import dev.sylavo.throwablecreepereggs.util.NMS;
import dev.sylavo.throwablecreepereggs.util.StringFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

public class ThrowingCreeperEggListener implements Listener {

    /**
     * Players whose next interact event follows dropping a tagged egg; onThrowingCreeperEgg
     * consumes the entry, and quitting clears it.
     */
    private ArrayList<Player> playerDropItemCalls = new ArrayList<>();

    /**
     * Maps a thrown item's entity id to the Bukkit task id of whichever explosion stage is
     * currently pending for it.
     */
    private HashMap<Integer, Integer> creeperExplosionTasks = new HashMap<>();

    /**
     * An id without an entry, as for an item thrown with the fuse animation, cancels nothing.
     */
    public void cancelExplosionTask(int tceEntityId) {
        Integer taskId = creeperExplosionTasks.remove(tceEntityId);
        if (taskId != null) { Bukkit.getScheduler().cancelTask(taskId); }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // Double.valueOf of the specific version, for example "19.2" giving 19.2, limits this to 15
        // through 19.1.
        int version = Core.getServerVersion();

        /*~ Adds players to a list which will cancel the code if they drop an item, so things don't trigger twice ~*/
        if (version >= 15 && Double.valueOf(Core.getSpecificServerVersion()) <= 19.1) {
            boolean isTCE;

            // Servers at 17 or below read the tag through the Legacy helpers, and newer ones
            // through NMS/NBT; the same split repeats throughout this class.
            if (version <= 17) {
                Object nmsItem = LegacyNMS.getItemStackNMS(event.getItemDrop().getItemStack());
                Object compound = LegacyNMS.getNBT(nmsItem);
                isTCE = LegacyNBT.getBoolean(compound, "Tce");
            } else {
                Object nmsItem = NMS.getItemStackNMS(event.getItemDrop().getItemStack());
                Object compound = NMS.getNBT(nmsItem);
                isTCE = NBT.getBoolean(compound, "Tce");
            }

            if (isTCE) {
                Player player = event.getPlayer();
                // The contains check keeps one entry per player, so the single remove in the
                // interact handler fully clears it.
                if (!this.playerDropItemCalls.contains(player)) { this.playerDropItemCalls.add(player); }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onThrowingCreeperEgg(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        boolean isLegacyTCE = item != null ? LegacyConversion.isCreeperEgg(item) : false;
        Action action = event.getAction();
        Core core = Core.get();
        YamlConfiguration config = core.getYamlConfig();
        int version = Core.getServerVersion();
        boolean leftClick = action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK;

        // The interact event that follows a tagged drop is consumed here: the flag is removed,
        // only the placement guard applies, and no throw happens.
        if (this.playerDropItemCalls.contains(player)) {
            this.playerDropItemCalls.remove(player);

            if (item != null && (isLegacyTCE || isTCEThrowable(item, version))) {
                if (action == Action.RIGHT_CLICK_BLOCK && isLegacyTCE) {
                    if (!config.getBoolean("options.allow-placement-of-egg")) { event.setCancelled(true); }
                }
            }

            return;
        }

        // Items that pass neither check leave the event untouched.
        if (item == null || (!isLegacyTCE && !isTCEThrowable(item, version))) { return; }

        // Right-clicking a block with such an egg never throws; placement is cancelled unless
        // allow-placement-of-egg is true.
        if (action == Action.RIGHT_CLICK_BLOCK && isLegacyTCE) {
            if (!config.getBoolean("options.allow-placement-of-egg")) { event.setCancelled(true); }
            return;
        }

        /*~ Code for actual throwing ~*/
        if (leftClick) {
            try {
                if (!isTCEThrowable(item, version)) { return; }
                if(!player.hasPermission("tce.throw")) {
                    player.sendMessage(StringFormat.color(config.getString("messages.no-permission-throw")));
                    return;
                }

                UUID uuid = player.getUniqueId();
                // Remaining time is the configured length minus seconds since the stored time:
                // length 3 and 1.25 s elapsed leave 1.75. Cooldowns.add runs only when the throw
                // goes ahead.
                if (config.getBoolean("options.use-throwing-cooldown")) {
                    if (Cooldowns.is(uuid)) {
                        Double cooldownTime = (System.currentTimeMillis() - Cooldowns.get(uuid)) / 1000.0;
                        double cooldownLength = Core.get().getConfig().getDouble("options.throwing-cooldown-in-seconds");
                        double difference = cooldownLength - cooldownTime;

                        if (difference > 0) {
                            event.setCancelled(true);
                            // The message keeps one digit after the point, truncated:
                            // String.valueOf(1.75) splits into "1" and "75", which shows as "1.7".
                            String[] split = String.valueOf(difference).split("\\.");
                            player.sendMessage(StringFormat.color(config.getString("messages.throwing-while-cooldown").replace("</remaining>", split[0] + "." + split[1].charAt(0))));
                            return;
                        } else { Cooldowns.add(uuid); }
                    } else { Cooldowns.add(uuid); }
                }

                // The thrown entity gets a one-item copy; the held stack loses one, and at zero
                // the hand is cleared.
                ItemStack dropItem = item.clone();
                dropItem.setAmount(1);

                item.setAmount(item.getAmount() - 1);
                if (item.getAmount() == 0) { player.setItemInHand(null); }

                Object nmsItem;
                Object compound;
                boolean isCharged = false;
                if (version <= 17) {
                    nmsItem = LegacyNMS.getItemStackNMS(dropItem);
                    compound = LegacyNMS.getNBT(nmsItem);
                } else {
                    nmsItem = NMS.getItemStackNMS(dropItem);
                    compound = NMS.getNBT(nmsItem);
                }

                // The copy is tagged tceThrown, and a TceType of "charged" marks the throw as
                // charged.
                if (version <= 17) {
                    LegacyNBT.setBoolean(compound,"tceThrown", true);
                    if (LegacyNBT.getString(compound, "TceType").equalsIgnoreCase("charged")) { isCharged = true; }
                } else {
                    NBT.setBoolean(compound,"tceThrown", true);
                    if (NBT.getString(compound, "TceType").equalsIgnoreCase("charged")) { isCharged = true; }
                }

                // setNBT's result is kept because the tag reaches the dropped stack only through
                // that returned item.
                if (version <= 17) { dropItem = LegacyNMS.setNBT(dropItem, compound); }
                else { dropItem = NMS.setNBT(dropItem, compound); }

                // The item spawns at eye level and carries the thrower in metadata. It is made
                // invulnerable through reflection only above 12, gets a huge pickup delay so
                // nobody collects it, and is handed to cobweb ticking.
                Item tceItem = player.getWorld().dropItem(player.getEyeLocation(), dropItem);
                tceItem.setMetadata("Tce", new FixedMetadataValue(core, true));
                tceItem.setMetadata("ThrownByName", new FixedMetadataValue(core, player.getName()));
                tceItem.setMetadata("ThrownByUUID", new FixedMetadataValue(core, player.getUniqueId().toString()));
                if (version > 12) { tceItem.getClass().getMethod("setInvulnerable", boolean.class).invoke(tceItem, true); }
                tceItem.setPickupDelay(999999);
                Core.get().getCobwebTicking().addTickingTCE(tceItem);

                // Velocity is the look direction scaled by throwing-velocity-multiplier.
                tceItem.setVelocity(player.getEyeLocation().getDirection().multiply(config.getDouble("options.throwing-velocity-multiplier")));

                int timeToExplosion = config.getInt("options.time-to-explode");
                int explosionRadius = config.getInt("options.explosion-radius");

                // An egg already charged through TceType gets half of
                // creeper-egg-charged.explosion-radius, truncated: 7 gives 3. Other eggs can
                // become charged only through the random roll below.
                if (!isCharged) {
                    ConfigurationSection chargedSection = config.getConfigurationSection("randomly-charged");
                    // The roll lies in [0, 100) and is compared against charged-chance as a
                    // percentage. The multiplier is added, not multiplied: radius 3 plus 2 gives
                    // 5.
                    if (chargedSection.getBoolean("enabled") && ThreadLocalRandom.current().nextDouble(0, 100) <= chargedSection.getDouble("charged-chance")) {
                        explosionRadius = explosionRadius + chargedSection.getInt("explosion-radius-multiplier");
                        isCharged = true;
                    }
                } else { explosionRadius = (int) (config.getInt("creeper-egg-charged.explosion-radius") * 0.5); }

                // Effectively final copies, so the anonymous tasks can read them.
                boolean fCharged = isCharged;
                int fRadius = explosionRadius;

                Location location = tceItem.getLocation();

                // Fuse-animation path: the creeper rides the item, its radius and fuse length are
                // set by reflection, and ignite lets the server explode it. The fuse is
                // time-to-explode seconds times 20, so 3 gives 60 ticks. No task is stored on this
                // path.
                if (config.getBoolean("options.use-creeper-fuse-animation") && version > 14) {

                    Creeper creeper = getCreeper(location, player);
                    creeper.setMetadata("eggUUID", new FixedMetadataValue(core, tceItem.getUniqueId().toString()));
                    creeper.setPowered(fCharged);

                    Class<?> creeperClass = creeper.getClass();
                    tceItem.getClass().getMethod("addPassenger", Entity.class).invoke(tceItem, creeper);
                    creeperClass.getMethod("setExplosionRadius", int.class).invoke(creeper, fRadius);
                    creeperClass.getMethod("setMaxFuseTicks", int.class).invoke(creeper, timeToExplosion * 20);
                    creeperClass.getMethod("ignite").invoke(creeper);

                    return;
                }

                // Fallback path: after the fuse delay, this task spawns the creeper on the item,
                // plays the hiss, sets the radius and schedules the explosion stages.
                BukkitRunnable explosionTask = new BukkitRunnable() {
                    public void run() {
                        try {
                            Location location = tceItem.getLocation();
                            Creeper creeper = getCreeper(location, player);
                            creeper.setPowered(fCharged);

                            // Above 12 the multi-passenger method is reached by reflection; older
                            // servers use setPassenger.
                            if (version > 12) { tceItem.getClass().getMethod("addPassenger", Entity.class).invoke(tceItem, creeper); }
                            else { tceItem.setPassenger(creeper); }

                            Sound creeperFuse = null;
                            // The hiss sound's enum name differs before and after 9, so it is
                            // looked up by name.
                            if (version > 8) { creeperFuse = Sound.valueOf("ENTITY_CREEPER_PRIMED"); }
                            else if (version < 9) { creeperFuse = Sound.valueOf("CREEPER_HISS"); }
                            location.getWorld().playSound(location, creeperFuse, 1, 1);

                            // The creeper's NMS handle comes from CraftCreeper.getHandle in the
                            // versioned package. The explode call and radius field need that
                            // handle.
                            Class<?> craftCreeper = Class.forName("org.bukkit.craftbukkit." + Core.getServerNMS() + ".entity.CraftCreeper");
                            Object castedCreeper = craftCreeper.cast(creeper);
                            Object entityCreeper = castedCreeper.getClass().getDeclaredMethod("getHandle").invoke(castedCreeper);

                            Field radiusField = null;
                            // 17.0 and 17.1 write their own private field names; from 18 on the
                            // API method sets the radius; earlier servers write the
                            // explosionRadius field.
                            switch(Core.getSpecificServerVersion()) {
                                case "17.0":
                                    radiusField = entityCreeper.getClass().getDeclaredField("bU");
                                    break;
                                case "17.1":
                                    radiusField = entityCreeper.getClass().getDeclaredField("bV");
                                    break;
                                default:
                                    if (Float.valueOf(Core.getSpecificServerVersion()) >= 18) { Creeper.class.getMethod("setExplosionRadius", int.class).invoke(creeper, fRadius); }
                                    else { radiusField = entityCreeper.getClass().getDeclaredField("explosionRadius"); }
                                    break;
                            }

                            if (radiusField != null) {
                                radiusField.setAccessible(true);
                                radiusField.setInt(entityCreeper,fRadius);
                            }

                            // The id is captured so the inner tasks can update the map after the
                            // item may be gone.
                            int tceItemId = tceItem.getEntityId();

                            // Three ticks later, the creeper explodes right away or is polled
                            // every 3 ticks until the item is on the ground, in water or removed.
                            // Each stage replaces the map entry, so cancelExplosionTask always hits
                            // the current task.
                            BukkitRunnable explosionTask = new BukkitRunnable() {
                                @Override
                                public void run() {
                                    // With explode-in-mid-air off, a polling stage waits for
                                    // landing; with it on, the creeper explodes at once.
                                    if (!config.getBoolean("options.explode-in-mid-air")) {
                                        BukkitRunnable explosionTask = new BukkitRunnable() {
                                            @Override
                                            public void run() {
                                                // The entry is removed and the timer cancelled
                                                // before exploding, so it fires only once. An item
                                                // in water or removed never lands, so it explodes then.
                                                if (tceItem.isOnGround() || !tceItem.isValid() || tceItem.getLocation().getBlock().getType().name().contains("WATER")) {
                                                    creeperExplosionTasks.remove(tceItemId);
                                                    cancel();
                                                    explodeCreeper(entityCreeper, creeper, tceItem);
                                                }
                                            }
                                        };
                                        explosionTask.runTaskTimer(core, 3, 3);
                                        // Overwrites this item's entry with the polling timer's
                                        // id.
                                        creeperExplosionTasks.put(tceItemId, explosionTask.getTaskId());
                                    } else {
                                        // The entry is dropped first so nothing is left to cancel
                                        // once the item is removed.
                                        creeperExplosionTasks.remove(tceItemId);
                                        explodeCreeper(entityCreeper, creeper, tceItem);
                                    }
                                }
                            };
                            explosionTask.runTaskLater(core, 3);
                            // Replaces the first stage's entry, which has already run, with this
                            // 3-tick stage.
                            creeperExplosionTasks.put(tceItem.getEntityId(), explosionTask.getTaskId());
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                };
                // Delay is time-to-explode seconds in ticks: 3 gives 60, and the explosion comes
                // at least 3 ticks after that.
                explosionTask.runTaskLater(core, config.getInt("options.time-to-explode") * 20L);
                // Stored so cancelExplosionTask can stop the throw before the fuse ends.
                creeperExplosionTasks.put(tceItem.getEntityId(), explosionTask.getTaskId());
            } catch (Exception e) { e.printStackTrace(); }
        /*~ Cancels the firing action of nearly all projectiles ~*/
        } else if ((action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) && isTCEThrowable(item, Core.getServerVersion())) {
            String[] projectilesToDisable = {"FIREWORK_ROCKET", "FIREWORK", "SNOW_BALL", "SNOWBALL", "LINGERING_POTION", "SPLASH_POTION",
                    "EXPERIENCE_BOTTLE", "EXP_BOTTLE", "ENDER_PEARL", "EGG", "ENDER_EYE", "EYE_OF_ENDER"};
            for (String check : projectilesToDisable) { if (item.getType().name().contains(check)) { event.setCancelled(true); } }
        }
    }

    /**
     * Drops the player's pending flag so the list holds no player who has left.
     */
    @EventHandler
    public void playerQuitRemoveFromList(PlayerQuitEvent event) { this.playerDropItemCalls.remove(event.getPlayer()); }

    /**
     * True for items tagged "Tce". With use-any-creeper-egg on, it is also true for any creeper
     * egg.
     */
    public boolean isTCEThrowable(ItemStack item, int version) {
        Object compound;
        boolean isTCE;
        if (version <= 17) {
            compound = LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(item));
            isTCE = LegacyNBT.getBoolean(compound, "Tce");
        } else {
            compound = NMS.getNBT(NMS.getItemStackNMS(item));
            isTCE = NBT.getBoolean(compound, "Tce");
        }

        if ((Core.get().getConfig().getBoolean("options.use-any-creeper-egg") && !isTCE && LegacyConversion.isCreeperEgg(item)) || isTCE) { return true; }

        return false;
    }

    @EventHandler
    public void onCreeperDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();

        if (entity instanceof Creeper && entity.hasMetadata("Tce")) {
            event.setCancelled(true);
        }
    }

    /**
     * The reflected explode method is fetched from EntityCreeperReflection, or set up from this
     * handle on first use. It is invoked and the item removed. On any failure, both creeper and
     * item are removed so nothing stays behind.
     */
    private void explodeCreeper(Object entityCreeper, Creeper creeper, Item tceItem) {
        Method method = EntityCreeperReflection.getExplodeMethod();
        if (method == null) { method = EntityCreeperReflection.setupExplosionMethod(entityCreeper, Core.getServerNMS()); }

        try {
            method.setAccessible(true);
            method.invoke(entityCreeper);
            tceItem.remove();
        } catch (Throwable e) {
            e.printStackTrace();
            creeper.remove();
            tceItem.remove();
        }
    }

    /**
     * Parses the server version like Core.getServerVersion. From 17 on, spawn takes a consumer so
     * invisibility is set before the creeper enters the world. From 10 on, AI is turned off and
     * the creeper made invulnerable through reflection. The potion effects last 99999 ticks, about
     * 83 minutes. The "Tce" tag is what onCreeperDamage and Core.onDisable look for.
     */
    private Creeper getCreeper(Location location, Player thrownBy) {
        try {
            String version = Bukkit.getServer().getClass().getPackage().toString().split("_")[1];
            double ver = Double.valueOf(version);
            Creeper creeper = null;
            Core core = Core.get();
            boolean hideCreeper = core.getConfig().getBoolean("options.hide-creeper-when-exploding");

            if (ver >= 17) {
                creeper = location.getWorld().spawn(location, Creeper.class, (spawned) -> {
                    try { if (hideCreeper) { spawned.getClass().getMethod("setInvisible", boolean.class).invoke(spawned, true); }}
                    catch (Exception e) {e.printStackTrace();}
                });
            } else { creeper = (Creeper) location.getWorld().spawnEntity(location, EntityType.CREEPER); }
            if (ver >= 10) {
                creeper.getClass().getMethod("setAI", boolean.class).invoke(creeper, false);
                creeper.getClass().getMethod("setInvulnerable", boolean.class).invoke(creeper, true);
            }
            if (hideCreeper) { creeper.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 99999, 99), false); }
            creeper.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 99999, 99), false);
            creeper.setMetadata("Tce", new FixedMetadataValue(core, true));
            creeper.setMetadata("ThrownByName", new FixedMetadataValue(core, thrownBy.getName()));
            creeper.setMetadata("ThrownByUUID", new FixedMetadataValue(core, thrownBy.getUniqueId().toString()));

            return creeper;
        } catch (Exception e) { e.printStackTrace(); }
        // Reached only when spawning or reflection threw; the stack trace is printed first.
        return null;
    }
}

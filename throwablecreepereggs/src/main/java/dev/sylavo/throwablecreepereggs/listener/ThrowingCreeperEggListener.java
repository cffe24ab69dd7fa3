/*
 * Turns a left-click with a creeper egg, or with an item carrying the Tce tag, into a thrown egg.
 * The held stack loses one item, and a copy tagged tceThrown is dropped from the player's eyes
 * with a velocity. After a delay, a creeper with no AI rides that item and explodes, either
 * through its own fuse or through a chain of scheduled tasks. The ids of those tasks are kept per
 * item entity id so that cancelExplosionTask can stop whichever stage is pending. A drop handler
 * flags players so that their next interact event throws nothing, and other handlers block damage
 * to these creepers and the vanilla use of tagged throwables.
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
    private ArrayList<Player> playerDropItemCalls = new ArrayList<>();
    /**
     * Maps a dropped item's entity id to the Bukkit task id of the stage currently pending for it.
     * Each later stage calls put under the same key, which replaces the earlier id, so one lookup
     * by entity id always finds the stage still waiting.
     */
    private HashMap<Integer, Integer> creeperExplosionTasks = new HashMap<>();

    /*
    * Cancels the scheduled explosion task of a thrown TCE item
    * */
    public void cancelExplosionTask(int tceEntityId) {
        // The fuse animation schedules no task, so an item thrown with it has no entry.
        Integer taskId = creeperExplosionTasks.remove(tceEntityId);
        // remove returns null when the id has no entry, so cancelTask only runs for ids that were
        // stored.
        if(taskId != null) Bukkit.getScheduler().cancelTask(taskId);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        int version = Core.getServerVersion();
        // On 1.15 to 1.19.1 dropping an item also swings the arm, which fires a left-click
        // interact; the player is listed so that next interact is skipped and throws nothing.
        if(version >= 15 && Double.valueOf(Core.getSpecificServerVersion()) <= 19.1) {
            ItemStack droppedItem = event.getItemDrop().getItemStack();
            // NBT access is split by version: 17 and below use the Legacy helpers, and newer
            // versions use NMS and NBT; the same split recurs throughout the listener.
            Object compound = version <= 17 ? LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(droppedItem)) : NMS.getNBT(NMS.getItemStackNMS(droppedItem));
            boolean isTCE = version <= 17 ? LegacyNBT.getBoolean(compound, "Tce") : NBT.getBoolean(compound, "Tce");
            // Only the raw Tce tag is checked here, not isTCEThrowable, so dropping an untagged
            // creeper egg never flags the player, even when options.use-any-creeper-egg is on.
            if(isTCE && !playerDropItemCalls.contains(event.getPlayer())) playerDropItemCalls.add(event.getPlayer()); //Listed once per player
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onThrowingCreeperEgg(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Spectators have every interact cancelled before any item check, so they can neither
        // throw nor place.
        if(player.getGameMode().name().equalsIgnoreCase("spectator")) {
            event.setCancelled(true);
            return;
        }

        ItemStack itemStack = event.getItem();
        // event.getItem is null for an empty hand, which is why the egg test is guarded.
        boolean isCreeperEgg = itemStack != null ? LegacyConversion.isCreeperEgg(itemStack) : false;
        Action action = event.getAction();
        Core core = Core.get();
        YamlConfiguration config = core.getYamlConfig();
        int version = Core.getServerVersion();
        boolean actionLeftClicks = action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK;

        // The flag is consumed by the first interact of any kind, and the method then returns, so
        // that event never throws even if it was a real click.
        if(playerDropItemCalls.contains(player)) { //If on the list, process preventing item place
            playerDropItemCalls.remove(player);
            if(itemStack != null && (isCreeperEgg || isTCEThrowable(itemStack, version))) {
                if(action == Action.RIGHT_CLICK_BLOCK && isCreeperEgg) { //Prevents placing the creeper egg unless allowed
                    if(!config.getBoolean("options.allow-placement-of-egg")) event.setCancelled(true);
                }
            }
            return;
        }

        /*========================THROWING/LAUNCHING A TCE=======================*/
        if(itemStack == null || (!isCreeperEgg && !isTCEThrowable(itemStack, version))) return; //If item is null or the used item isn't a TCE of any kind
        // A right-click on a block with a creeper egg returns whether or not placement is allowed,
        // so it never reaches the throw branch below.
        if(action == Action.RIGHT_CLICK_BLOCK && isCreeperEgg) { //Prevents players from RIGHT-clicking a block with a TCE
            if(!config.getBoolean("options.allow-placement-of-egg")) event.setCancelled(true);
            return;
        }
        if(actionLeftClicks) { //Checking if player left clicks, only action that throws the egg
            try {
                if(isTCEThrowable(itemStack, version)) {
                    if(!player.hasPermission("tce.throw")) {
                        player.sendMessage(StringFormat.color(config.getString("messages.no-permission-throw")));
                        return;
                    }
                    UUID uuid = player.getUniqueId();
                    /*=================TCE Throwing cooldown========================*/
                    boolean charged = false;
                    ItemStack droppedItem = itemStack.clone();
                    Object droppedCompound = version <= 17 ? LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(droppedItem)) : NMS.getNBT(NMS.getItemStackNMS(droppedItem));
                    if(version <= 17) {
                        LegacyNBT.setBoolean(droppedCompound, "tceThrown", true);
                        if(LegacyNBT.getString(droppedCompound, "TceType").equalsIgnoreCase("charged")) charged = true;
                    } else  {
                        NBT.setBoolean(droppedCompound, "tceThrown", true);
                        if(NBT.getString(droppedCompound, "TceType").equalsIgnoreCase("charged")) charged = true;
                    }
                    // trulyCharged keeps only the egg's own TceType and ends up in the creeper's
                    // TceType metadata. charged may also be set by the random roll below and
                    // drives the powered state, the radius and the choice of cooldown.
                    boolean trulyCharged = charged;
                    if(!charged) { //Randomly charge eggs that aren't already charged
                        ConfigurationSection chargedSection = config.getConfigurationSection("randomly-charged");
                        if(chargedSection.getBoolean("enabled"))  {
                            // nextDouble(0, 100) returns a value in [0, 100). With charged-chance
                            // 25, a roll of 24.7 charges the egg and a roll of 25.3 does not, and
                            // any chance of 100 or more always charges it.
                            if(ThreadLocalRandom.current().nextDouble(0, 100) <= chargedSection.getDouble("charged-chance")) charged = true;
                        }
                    }
                    if(config.getBoolean("options.use-throwing-cooldown")) { //Checks for TCE throwing cooldown
                        // A randomly charged egg also selects the charged cooldown, not only an
                        // egg tagged as charged.
                        boolean chargedCooldownEnabled = charged && config.getBoolean("options.throwing-charged-cooldown-enabled"); //checks whether a charged tce will use a charged tce cooldown
                        Cooldowns cooldowns = chargedCooldownEnabled ? Cooldowns.CHARGED : Cooldowns.NORMAL;

                        if(cooldowns.is(uuid)) {
                            // The stored value is treated as a millisecond timestamp. For example,
                            // a throw 1,500 ms ago gives 1.5 seconds, and with a 5-second cooldown
                            // timeRemaining is 3.5.
                            Double timeDifference = (System.currentTimeMillis()-cooldowns.get(uuid))/1000.0; //Amount of time in seconds since last TCE thrown
                            double cooldown = Core.get().getConfig().getDouble("options.throwing-"+(chargedCooldownEnabled ? "charged-" : "")+"cooldown-in-seconds");
                            double timeRemaining = cooldown - timeDifference;
                            if(timeRemaining > 0) {
                                event.setCancelled(true);
                                // The message keeps the integer part and the first decimal digit
                                // without rounding, so 3.4567 is shown as "3.4".
                                String[] timeRemainingSplit = String.valueOf(timeRemaining).split("\\.");
                                player.sendMessage(StringFormat.color(config.getString("messages.throwing-while-cooldown").replace("</remaining>", timeRemainingSplit[0]+"."+timeRemainingSplit[1].charAt(0))));
                                return;
                            } else {
                                // The timestamp is refreshed only when the cooldown has passed, so
                                // a blocked attempt does not extend the wait.
                                cooldowns.add(uuid); //reset cooldown
                            }
                        } else {
                            cooldowns.add(uuid); //add the cooldown
                        }
                    }

                    // The used stack is decremented in place, and setItemInHand(null) clears the
                    // hand once it reaches zero.
                    itemStack.setAmount(itemStack.getAmount()-1);
                    if(itemStack.getAmount() == 0) player.setItemInHand(null);
                    /*=============Dropping a fake creeper egg==================*/
                    droppedItem.setAmount(1);
                    // The returned stack carries the edited compound and replaces droppedItem, so
                    // the tceThrown tag only reaches the dropped item through this assignment.
                    droppedItem = version <= 17 ? LegacyNMS.setNBT(droppedItem, droppedCompound) : NMS.setNBT(droppedItem, droppedCompound);
                    Item item = player.getWorld().dropItem(player.getEyeLocation(), droppedItem);
                    // This metadata marks the item as a thrown egg and records who threw it, by
                    // name and UUID.
                    item.setMetadata("Tce", new FixedMetadataValue(core, true));
                    item.setMetadata("ThrownByName", new FixedMetadataValue(core, player.getName()));
                    item.setMetadata("ThrownByUUID", new FixedMetadataValue(core, player.getUniqueId().toString()));
                    // setInvulnerable is called by reflection and only above version 12, so the
                    // call is never made on older servers.
                    if(version > 12) item.getClass().getMethod("setInvulnerable", boolean.class).invoke(item, true); //Make item invulnerable
                    // 999999 ticks is far longer than any fuse, so the item cannot be picked up
                    // before it explodes.
                    item.setPickupDelay(999999); //Insane pickup delay to prevent item pickup
                    Core.get().getCobwebTicking().addTickingTCE(item);
                    // Velocity is the eye direction times the multiplier, so a multiplier of 1.5
                    // gives a speed of 1.5 blocks per tick along the look vector.
                    item.setVelocity(player.getEyeLocation().getDirection().multiply(config.getDouble("options.throwing-velocity-multiplier")));
                    /*========================Timing explosion============================*/
                    int time = config.getInt("options.time-to-explode");
                    // A charged egg takes half the charged radius, cut to an int: 6 gives 3 and 5
                    // gives 2. An uncharged egg takes options.explosion-radius unchanged.
                    int size = (int)(charged ? config.getInt("creeper-egg-charged.explosion-radius")*0.5 : config.getInt("options.explosion-radius"));
                    final boolean fCharged = charged;
                    Location location = item.getLocation();
                    // With the fuse animation, which needs a version above 14, the creeper is
                    // spawned at the moment of throwing and left to its own fuse of time*20 ticks.
                    // No task is stored for this path.
                    if(config.getBoolean("options.use-creeper-fuse-animation") && version > 14) {
                        Creeper creeper = getCreeper(location, player, trulyCharged, item.getUniqueId().toString());
                        creeper.setPowered(fCharged);
                        Class<?> creeperClass = creeper.getClass();
                        // Riding the item keeps the creeper moving with the egg while it flies.
                        item.getClass().getMethod("addPassenger", Entity.class).invoke(item, creeper); //add creeper as item passenger
                        creeperClass.getMethod("setExplosionRadius", int.class).invoke(creeper, size);
                        creeperClass.getMethod("setMaxFuseTicks", int.class).invoke(creeper, time*20);
                        creeperClass.getMethod("ignite").invoke(creeper);
                    } else {
                        // Without the fuse animation, the creeper is only spawned when this task
                        // fires, at wherever the item has moved by then.
                        BukkitRunnable explosionTask = new BukkitRunnable() {
                            @Override
                            public void run() {
                                try {
                                    Location location = item.getLocation();
                                    Creeper creeper = getCreeper(location, player, trulyCharged, item.getUniqueId().toString());
                                    creeper.setPowered(fCharged);

                                    // Versions above 12 call addPassenger by reflection, and older
                                    // ones use setPassenger.
                                    if(version > 12) {
                                        item.getClass().getMethod("addPassenger", Entity.class).invoke(item, creeper); //Creeper rides dropped TCE
                                    } else {
                                        item.setPassenger(creeper);
                                    }

                                    Sound sound = null;
                                    // Sound constants are looked up by name because the
                                    // primed-creeper sound is named differently before and after
                                    // version 9, so neither name has to exist at compile time.
                                    if(version > 8) {
                                        sound = Sound.valueOf("ENTITY_CREEPER_PRIMED");
                                    } else if(version < 9) {
                                        sound = Sound.valueOf("CREEPER_HISS");
                                    }
                                    location.getWorld().playSound(location, sound, 1f, 1f); //Ticking sounds like a creeper primed

                                    /*===========================Getting creeper entity NMS===========================*/
                                    Class<?> craftCreeper = Class.forName("org.bukkit.craftbukkit." + Core.getServerNMS() + ".entity.CraftCreeper");
                                    Object craftCreeperCast = craftCreeper.cast(creeper);
                                    Object entityCreeper = craftCreeperCast.getClass().getDeclaredMethod("getHandle").invoke(craftCreeperCast);
                                    Field field = null;
                                    String specificVersion = Core.getSpecificServerVersion();
                                    // 17.0 and 17.1 write the radius through the field names
                                    // listed here. Other versions of 17 and above use the API
                                    // setter and leave field null, and older versions write the
                                    // explosionRadius field.
                                    switch (specificVersion) { //Special case for Spigot 1.17.0/1.17.1
                                        case "17.0":
                                            field = entityCreeper.getClass().getDeclaredField("bU");
                                            break;
                                        case "17.1":
                                            field = entityCreeper.getClass().getDeclaredField("bV");
                                            break;
                                        default:
                                            if(Float.valueOf(specificVersion) >= 17) {
                                                Creeper.class.getMethod("setExplosionRadius", int.class).invoke(creeper, size);
                                            } else  {
                                                field = entityCreeper.getClass().getDeclaredField("explosionRadius");
                                                break;
                                            }
                                    }

                                    if(field != null) {
                                        field.setAccessible(true);
                                        field.setInt(entityCreeper, size);
                                    }

                                    // The entity id is captured so that the inner tasks can clear
                                    // or replace their own map entry.
                                    int eggItemId = item.getEntityId();
                                    BukkitRunnable explosionTask = new BukkitRunnable() {
                                        @Override
                                        public void run() {
                                            // With explode-in-mid-air on, the creeper explodes at
                                            // once wherever the item is, and the map entry is
                                            // cleared first so a later cancel finds nothing stale.
                                            if(config.getBoolean("options.explode-in-mid-air")) {
                                                creeperExplosionTasks.remove(eggItemId);
                                                explodeCreeper(entityCreeper, creeper, item);
                                            } else {
                                                BukkitRunnable explosionTask = new BukkitRunnable() {
                                                    @Override
                                                    public void run() {
                                                        // Polls every 3 ticks (0.15 s) and keeps running
                                                        // until the item is on the ground, in water or removed.
                                                        if(item.isOnGround() || !item.isValid() || item.getLocation().getBlock().getType().name().contains("WATER")) {
                                                            creeperExplosionTasks.remove(eggItemId);
                                                            cancel();
                                                            explodeCreeper(entityCreeper, creeper, item);
                                                        }
                                                    }
                                                };
                                                // Starts after 3 ticks and repeats every 3 ticks;
                                                // its id replaces the previous stage's entry so
                                                // cancelExplosionTask can still stop the polling.
                                                explosionTask.runTaskTimer(core, 3, 3);
                                                creeperExplosionTasks.put(eggItemId, explosionTask.getTaskId());
                                            }
                                        }
                                    };
                                    // The second stage runs 3 ticks later, and the put below
                                    // replaces the first-stage id under the same key.
                                    explosionTask.runTaskLater(core, 3);
                                    creeperExplosionTasks.put(item.getEntityId(), explosionTask.getTaskId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The delay comes from the same config key as time, turned into ticks, so
                        // 3 seconds becomes 60 ticks.
                        explosionTask.runTaskLater(core, config.getInt("options.time-to-explode")*20L); //Explosion task scheduled
                        creeperExplosionTasks.put(item.getEntityId(), explosionTask.getTaskId()); //Adding to Map (used by cancelExplosionTask)
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) { //Prevents the vanilla use of throwable items marked as TCE
            if(isTCEThrowable(itemStack, Core.getServerVersion())) {
                // Matching uses contains on the type name, so "EGG" matches any material whose
                // name includes EGG. Several matches only repeat the same cancellation.
                String[] materials = {"FIREWORK_ROCKET", "FIREWORK", "SNOW_BALL", "SNOWBALL", "LINGERING_POTION", "SPLASH_POTION", "EXPERIENCE_BOTTLE", "EXP_BOTTLE", "ENDER_PEARL", "EGG", "ENDER_EYE", "EYE_OF_ENDER"};
                for(String material : materials) {
                    if(!itemStack.getType().name().contains(material)) continue;
                    event.setCancelled(true);
                }
            }
        }
    }

    /*
    * Removes quitting players from the drop call list
    * */
    @EventHandler
    public void playerQuitRemoveFromList(PlayerQuitEvent event) {
        // Without this, a player who dropped a tagged egg and quit before clicking again would
        // stay in the list.
        playerDropItemCalls.remove(event.getPlayer());
    }

    public boolean isTCEThrowable(ItemStack itemStack, int version) {
        Object compound = version <= 17 ? LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(itemStack)) : NMS.getNBT(NMS.getItemStackNMS(itemStack)); //Checks TCE compound
        boolean tceEgg = version <= 17 ? LegacyNBT.getBoolean(compound, "Tce") : NBT.getBoolean(compound, "Tce");
        // && binds before ||, so the result is tceEgg || (use-any-creeper-egg && isCreeperEgg).
        // For example, an untagged creeper egg with the option off gives false, while any tagged
        // item gives true.
        return (Core.get().getConfig().getBoolean("options.use-any-creeper-egg") && !tceEgg && LegacyConversion.isCreeperEgg(itemStack) || tceEgg);
    }

    @EventHandler
    public void onCreeperDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        // Every creeper carrying Tce metadata, which getCreeper sets, takes no damage of any kind.
        if(entity instanceof Creeper) {
            if(entity.hasMetadata("Tce")) {
                event.setCancelled(true);
            }
        }
    }

    private void explodeCreeper(Object entityCreeper, Creeper creeper, Item item) {
        Method method = EntityCreeperReflection.getExplodeMethod();
        // When getExplodeMethod yields null, the method is set up from this creeper's handle and
        // the server's version package.
        if(method == null) method = EntityCreeperReflection.setupExplosionMethod(entityCreeper, Core.getServerNMS());
        try {
            method.setAccessible(true);
            method.invoke(entityCreeper);
            // On success only the item is removed here. On any Throwable, both the creeper and the
            // item are removed so that neither is left in the world.
            item.remove();
        } catch (Throwable t) {
            t.printStackTrace();
            creeper.remove();
            item.remove();
        }
    }

    /*
    * Get creeper with added metadata
    * */
    private Creeper getCreeper(Location location, Player thrownBy, boolean trulyCharged, String eggUUID) {

        try {
            // Package.toString gives text such as "package org.bukkit.craftbukkit.v1_17_R1", and
            // the part after the first underscore, "17", becomes 17.0.
            String version = Bukkit.getServer().getClass().getPackage().toString().split("_")[1];
            double ver = Double.valueOf(version);

            Core core = Core.get();
            boolean hideCreeper = core.getConfig().getBoolean("options.hide-creeper-when-exploding");
            Creeper creeper;
            if(ver >= 17) {
                // The spawn consumer runs before the creeper is added to the world, so with
                // hideCreeper on it is made invisible before anyone can see it.
                creeper = location.getWorld().spawn(location, Creeper.class, newCreeper -> {
                    try {
                        if(hideCreeper) { //Gets you invisible creeper
                            newCreeper.getClass().getMethod("setInvisible", boolean.class).invoke(newCreeper, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                creeper = (Creeper) location.getWorld().spawnEntity(location, EntityType.CREEPER);
            }

            if(ver >= 10) {
                // setAI and setInvulnerable are called by reflection and only from version 10 on.
                creeper.getClass().getMethod("setAI", boolean.class).invoke(creeper, false);
                creeper.getClass().getMethod("setInvulnerable", boolean.class).invoke(creeper, true);
            }
            // Both effects last 99999 ticks at amplifier 99, far longer than any fuse.
            if(hideCreeper) creeper.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 99999, 99), false); //Hides the creeper
            creeper.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 99999, 99), false);

            // The Tce tag is what onCreeperDamage checks. TceType records trulyCharged, not a
            // random charge, and eggUUID ties the creeper to the item it rides.
            creeper.setMetadata("Tce", new FixedMetadataValue(core, true));
            creeper.setMetadata("ThrownByName", new FixedMetadataValue(core, thrownBy.getName()));
            creeper.setMetadata("ThrownByUUID", new FixedMetadataValue(core, thrownBy.getUniqueId().toString()));
            creeper.setMetadata("TceType", new FixedMetadataValue(core, trulyCharged ? "charged" : "normal"));
            creeper.setMetadata("eggUUID", new FixedMetadataValue(core, eggUUID));
            return creeper;
        } catch(Exception e) {
            e.printStackTrace();
            // On any exception the stack trace is printed and null is returned in place of a
            // creeper.
            return null;
        }
    }
}

package dev.sylavo.throwablecreepereggs.listener;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.TCEApi;
import dev.sylavo.throwablecreepereggs.compatibility.CoreProtectLogging;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.potion.PotionEffect;

/**
 * {@link Listener} for manipulating TCE creeper explosions.
 *
 */
public class CreeperExplosionListener implements Listener {

    /**
     * Event listener to listen for explosions cancelled, to still spawn the TCE
     * egg. Called with {@link EventPriority} MONITOR to make sure it is called.
     *
     * @param e
     * the {@link EntityExplodeEvent} instance
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onCreeperExplosionCancelled(EntityExplodeEvent e) {
        // Only cancelled explosions continue. The creeper is removed and its egg type dropped back
        // as an item, so a cancelled throw still returns the egg.
        if (!e.isCancelled()) {
            return;
        }

        Entity entity = e.getEntity();

        if (entity instanceof Creeper) {
            if (entity.hasMetadata("Tce")) {

                Creeper creeper = (Creeper) entity;

                //Clear the creeper's potion effects
				for (PotionEffect potionEffect : creeper.getActivePotionEffects()) {
                    creeper.removePotionEffect(potionEffect.getType());
                }

                // The TceType metadata decides which egg type is given back.
                String type = creeper.getMetadata("TceType").get(0).asString();

                creeper.remove();

                //Drop TCE egg
                creeper.getWorld().dropItem(creeper.getLocation(), TCEApi.getUniqueEggItem(1, type));
            }
        }
    }

    /**
     * Event listener for manipulating explosion events from TCE creepers. Option
     * of not destroying blocks.
     *
     * Called with {@link EventPriority} HIGHEST, to listen to the explosion
     * after other plugins have done their operations on the event.
     *
     * @param e
     * the {@link EntityExplodeEvent} instance
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCreeperExplosion(EntityExplodeEvent e) {

        Entity entity = e.getEntity();

        // Check if it has the "Tce" metadata
        if (entity instanceof Creeper) {
            if (entity.hasMetadata("Tce")) {

                Creeper creeper = (Creeper) entity;

                //Clear the creeper's potion effects
				for (PotionEffect potionEffect : creeper.getActivePotionEffects()) {
                    creeper.removePotionEffect(potionEffect.getType());
                }

                YamlConfiguration config = Core.get().getYamlConfig();

                if (config.getBoolean("options.explosion-destroys-blocks")) {

                    // Config option on wether to include spawners in explosion or not
                    if (!config.getBoolean("options.include-spawners-in-explosion")) {

                        // Blocks that will be destroyed
						for (Block block : new ArrayList<>(e.blockList())) {

                            // Spawner type to check
                            Material spawnerTypeToCheck = null;

                            // The Material is named SPAWNER on newer servers and MOB_SPAWNER on
                            // legacy ones. valueOf throws for an unknown name, which selects the
                            // fallback.
                            try {
                                spawnerTypeToCheck = Material.valueOf("SPAWNER");
                            } catch (Exception ex) {
                                spawnerTypeToCheck = Material.valueOf("MOB_SPAWNER");
                            }

                            if (block.getType().equals(spawnerTypeToCheck)) {
                                e.blockList().remove(block);
                            }
                        }
                    }

                    // The filter runs after the spawner removal. An include list naming a spawner
                    // therefore cannot bring back a spawner that was already removed.
                    if (config.getBoolean("block-explode-filter.enabled")) {
                        String filterTypeString = config.getString("block-explode-filter.filter-type");
                        List<String> filteredBlocks = new ArrayList<>();

                        for (String filteringBlock : config.getStringList("block-explode-filter.filtered-blocks")) {
                            // Upper-cased so that config entries match Material names regardless
                            // of case.
                            filteredBlocks.add(filteringBlock.toUpperCase());
                        }

                        List<Block> blocksToFilter = new ArrayList<>();

                        // Any filter-type other than include or exclude yields null, which turns
                        // the filter off.
                        Boolean isIncludeOrExclude = filterTypeString.equalsIgnoreCase("include") ? Boolean.TRUE : filterTypeString.equalsIgnoreCase("exclude") ? Boolean.FALSE : null;

                        if (isIncludeOrExclude != null) {

							for (Block block : e.blockList()) {

                                boolean isFilteredBlock = filteredBlocks.contains(block.getType().toString());

                                if (isFilteredBlock) {
                                    // Collect every block that is in the filteredBlocks list
                                    if (isIncludeOrExclude) {
                                        blocksToFilter.add(block);
                                    } else {
                                        blocksToFilter.add(block);
                                    }
                                }
                            }

                            if (isIncludeOrExclude != null) {
                                if (isIncludeOrExclude) {
                                    // For include, the list is cleared and only the collected
                                    // filtered blocks are re-added. For exclude, they are removed
                                    // from the list.
                                    e.blockList().clear();
                                }

								for (Block block : blocksToFilter) {
                                    if (isIncludeOrExclude) {
                                        // If include, only the filtered blocks explode
                                        e.blockList().add(block);
                                    } else {
                                        // If exclude, remove every filtered block from the explosion (to keep it from exploding)
                                        e.blockList().remove(block);
                                    }
                                }
                            }
                        }
                    }

                    // Config option for creeper cobweb interaction
                    if (config.getString("cobweb-interaction-type").equalsIgnoreCase("EXCLUDE")) {

                        String cobwebType = "COBWEB";

                        // Before version 13 the cobweb Material is named WEB.
                        if (Core.getServerVersion() < 13) {
                            cobwebType = "WEB";
                        }

                        // Blocks that will be destroyed
						for (Block block : new ArrayList<>(e.blockList())) {
                            if (block.getType().toString().equals(cobwebType)) {
                                e.blockList().remove(block);
                            }
                        }
                    }

                } else {
                    // When blocks are not destroyed, spawners can still be: only spawners are kept
                    // in the list.
                    if (config.getBoolean("options.include-spawners-in-explosion")) {

                        List<Block> blocksToAdd = new ArrayList<>();
                        Material spawnerTypeToCheck = null;

                        try {
                            spawnerTypeToCheck = Material.valueOf("SPAWNER");
                        } catch (Exception ex) {
                            spawnerTypeToCheck = Material.valueOf("MOB_SPAWNER");
                        }

						for (Block block : e.blockList()) {
                            if (block.getType().equals(spawnerTypeToCheck)) {
                                blocksToAdd.add(block);
                            }
                        }

                        e.blockList().clear();

						for (Block block : blocksToAdd) {
                            e.blockList().add(block);
                        }
                    } else {
                        e.blockList().clear();
                    }
                }

                // Runs after all filtering, so exactly the blocks that will break are logged.
                // "</player>" in the log format is replaced by the ThrownByName metadata.
                if (Core.get().isFoundCoreProtect() && config.getBoolean("compatibility.coreprotect.enabled")) {
					for (Block block : e.blockList()) {
                        CoreProtectLogging.logRemoval(config.getString("compatibility.coreprotect.log-format").replace("</player>", creeper.getMetadata("ThrownByName").get(0).asString()), block.getLocation(), block.getType(), block);
                    }
                }

                // Removes the first entity within one block whose UUID matches eggUUID.
                if (entity.hasMetadata("eggUUID")) {
                    for (Entity nearbyEntity : creeper.getNearbyEntities(1, 1, 1)) {
                        if (nearbyEntity.getUniqueId().toString().equals(creeper.getMetadata("eggUUID").get(0).asString())) {
                            nearbyEntity.remove();
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Event listener that cancels the explosion damage to entities
     * if requested in the configuration options.
     *
     * Called with {@link EventPriority} LOWEST, to make sure this
     * event is the first one to modify the {@link EntityDamageByEntityEvent}.
     *
     * @param e
     * the {@link EntityDamageByEntityEvent} instance
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCreeperExplosionDamage(EntityDamageByEntityEvent e) {

        Entity creeper = e.getDamager();

        if (creeper instanceof Creeper) {
            if (creeper.hasMetadata("Tce")) {
                // Cancels every damage event dealt by a TCE creeper, not only explosion damage.
                // ExplosionEntityDamageListener ignores cancelled events, so it is skipped.
                if (!Core.get().getConfig().getBoolean("options.explosion-damages-entities")) {
                    e.setCancelled(true);
                }
            }
        }
    }
}

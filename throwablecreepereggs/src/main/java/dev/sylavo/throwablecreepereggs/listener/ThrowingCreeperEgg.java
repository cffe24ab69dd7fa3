/*
 * Turns a left-click with a qualifying creeper spawn egg into a thrown egg item that explodes
 * after a configured delay, and may block right-click placement of such eggs. One egg leaves the
 * held stack and is dropped at eye level as an item tagged with "Tce" metadata, pushed along the
 * look direction. With fuse animation enabled on versions above 14, a creeper from getCreeper
 * rides the item and is ignited with the configured fuse. Otherwise a delayed task mounts a
 * creeper, plays a hiss, and three ticks later explodes at the item and removes both entities.
 */
package dev.sylavo.throwablecreepereggs.listener;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.util.LegacyConversion;
import dev.sylavo.throwablecreepereggs.util.NBT;
import dev.sylavo.throwablecreepereggs.util.NMS;
import dev.sylavo.throwablecreepereggs.util.StringFormat;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class ThrowingCreeperEgg implements Listener {

	@EventHandler(priority = EventPriority.LOWEST)
	public void onThrowingCreeperEgg(PlayerInteractEvent event) {
		final Player player = event.getPlayer();

		ItemStack itemStack = event.getItem();

		if(itemStack != null && LegacyConversion.isCreeperEgg(itemStack)) {

			if(event.getAction() == Action.RIGHT_CLICK_BLOCK) {
				// Placement is cancelled only when the config disallows it and the player also
				// lacks tce.place.
				if(!Core.get().getYamlConfig().getBoolean("options.allow-placement-of-egg") && !player.hasPermission("tce.place")) {
					event.setCancelled(true);
				}

			} else if(event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
				Object nbtCompound = NMS.getNBT(NMS.getItemStackNMS(itemStack));
				boolean isThrowingEgg = NBT.getBoolean(nbtCompound, "Tce");

				String itemName = "";

				ItemMeta meta = itemStack.getItemMeta();
				if(meta.hasDisplayName()) {
					itemName = StringFormat.stripColors(meta.getDisplayName());
				}

				// This reduces to: the use-any option is on, or the item carries the Tce NBT flag,
				// or its color-stripped display name equals the configured one.
				if((Core.get().getYamlConfig().getBoolean("options.use-any-creeper-egg") && !isThrowingEgg) || isThrowingEgg || itemName.equals(StringFormat.stripColors(Core.get().getYamlConfig().getString("creeper-egg.display-name")))) {

					try {
						if(player.hasPermission("tce.throw")) {
							// Create cloned item-stack with an amount of 1 to drop on the ground
							ItemStack clonedItem = itemStack.clone();
							clonedItem.setAmount(1);

							// Set the itemStack's amount back by 1 as the clonedItem is in the air
							itemStack.setAmount(itemStack.getAmount()-1);

							// Remove the egg from the hand if the total amount is 0
							if(itemStack.getAmount() == 0) {
								// Once the stack reaches zero, the hand is cleared by setting it
								// to null.
								player.setItemInHand(null);
							}

							// Set the dropped item based on the location of their eyes and set the item's metadata
							Item item = player.getWorld().dropItem(player.getEyeLocation(), clonedItem);
							item.setMetadata("Tce", new FixedMetadataValue(Core.get(), true));
							final int version = Core.getServerVersion();
							// setInvulnerable is looked up by reflection and only invoked on
							// versions above 12.
							if(version > 12) {
								item.getClass().getMethod("setInvulnerable", boolean.class).invoke(item, true);
							}
							// The very long pickup delay keeps anyone from picking the egg back up
							// while it flies.
							item.setPickupDelay(999999);

							// Set the item's velocity based on the player's eyes
							item.setVelocity(player.getEyeLocation().getDirection().add(player.getVelocity()));

							// Get the config values
							final int time = Core.get().getYamlConfig().getInt("options.time-to-explode");
							final int size = Core.get().getYamlConfig().getInt("options.explosion-radius");

							Location location = item.getLocation();

							// In this branch the creeper's own fuse times the explosion, so no
							// scheduled task is needed.
							if(Core.get().getYamlConfig().getBoolean("options.use-creeper-fuse-animation") && version > 14) {
								Creeper creeper = this.getCreeper(location);

								Class<?> clazz = creeper.getClass();

								item.getClass().getMethod("addPassenger", Entity.class).invoke(item, creeper);
								clazz.getMethod("setExplosionRadius", int.class).invoke(creeper, size);
								// With time-to-explode set to 3 the fuse becomes 60 ticks.
								clazz.getMethod("setMaxFuseTicks", int.class).invoke(creeper, (time*20)); // It works in ticks and we want our time to explode to be in seconds.
								clazz.getMethod("ignite").invoke(creeper);

							} else {
								// The creeper is spawned only when this task runs, at wherever the
								// item has come to rest after time-to-explode seconds.
								new BukkitRunnable() {
									@SuppressWarnings("deprecation")
									public void run() {
										try {
											Location location = item.getLocation();
											final Creeper creeper = ThrowingCreeperEgg.this.getCreeper(location);

											if(version > 12) {
												item.getClass().getMethod("addPassenger", Entity.class).invoke(item, creeper);
											} else {
												item.setPassenger(creeper);
											}

											Sound sound = null;
											// The sound enum constant is chosen by name to match
											// the server version's naming.
											if(version > 8) {
												sound = Sound.valueOf("ENTITY_CREEPER_PRIMED");
											} else if(version < 9) {
												sound = Sound.valueOf("CREEPER_HISS");
											}

											location.getWorld().playSound(location, sound, 1F, 1F);

											// The explosion follows the hiss by 3 ticks and uses
											// the configured radius as its power.
											new BukkitRunnable() {
												public void run() {
													item.getWorld().createExplosion(item.getLocation(), size);
													creeper.remove();
													item.remove();
												}
											}.runTaskLater(Core.get(), 3L);

										} catch(Exception e) {
											// A failure here is printed and no explosion happens
											// for this egg.
											e.printStackTrace();
										}
									}
								}.runTaskLater(Core.get(), (Core.get().getYamlConfig().getInt("options.time-to-explode")*20L));
							}

						} else {
							player.sendMessage(StringFormat.color(Core.get().getYamlConfig().getString("messages.no-permission-throw")));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The creeper gets "Tce" metadata so the explosion listener can tell it apart from ordinary
	 * creepers.
	 */
	private Creeper getCreeper(Location location) {
		try {
			// Takes the text after the first underscore in the server package name, so a package
			// ending in v1_16_R3 yields "16" and ver becomes 16.0.
			String currentVersion = Bukkit.getServer().getClass().getPackage().toString().split("_")[1];

			double ver = Double.valueOf(currentVersion);

			Creeper creeper = (Creeper) location.getWorld().spawnEntity(location, EntityType.CREEPER);
			// AI and invulnerability are only set through reflection on 1.13 and newer.
			if(ver >= 13D) {
				// 1.13 functions
				creeper.getClass().getMethod("setAI", boolean.class).invoke(creeper, false);
				creeper.getClass().getMethod("setInvulnerable", boolean.class).invoke(creeper, false);
			}
			creeper.setMetadata("Tce", new FixedMetadataValue(Core.get(), true));

			return creeper;
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Reached when parsing, spawning or a reflective call throws.
		return null;
	}
}

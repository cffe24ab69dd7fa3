/*
 * Tracks thrown entities on every tick and reacts when they reach a cobweb. addTickingTCE stores
 * an entity together with its location at the moment it is registered. The timer task started in
 * the constructor then checks each tracked entity's current block and two blocks ahead along its
 * velocity, and applies the "cobweb-interaction-type" config value. Entities that became invalid,
 * or that DESTROY or BOUNCE handled, are collected first and removed from the map after the loop,
 * so the map is never changed while it is being iterated.
 */
package dev.sylavo.throwablecreepereggs.protection;

import dev.sylavo.throwablecreepereggs.Core;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class CobwebTicking {

    private BukkitRunnable bukkitRunnable;
    private HashMap<Entity, Location> tickingTCELocations = new HashMap<>();
    private String cobwebName = "COBWEB";
    private Vector vectorZero = new Vector(0, 0, 0);

    public CobwebTicking() {
        // Before version 13 the cobweb material is named "WEB". The name is compared as a string,
        // so no enum constant that is missing on the other versions is ever referenced.
        if (Core.getServerVersion() < 13) {
            cobwebName = "WEB";
        }
        bukkitRunnable = new BukkitRunnable() {
            private ArrayList<Entity> tceToClear = new ArrayList<>();

            @Override
            public void run() {
                for (Entity tce : tickingTCELocations.keySet()) {
                    if (!tce.isValid()) {
                        tceToClear.add(tce);
                        continue;
                    }

                    Location tceLoc = tce.getLocation();
                    Vector tceVelocity = tce.getVelocity();

                    boolean isAtCobweb = isCobwebAtBlock(tceLoc);

                    // The check also probes 1.5 velocities ahead and one velocity ahead, so a fast
                    // entity can be caught before it passes through the web. Example: an entity at
                    // x=10.5 with velocity (1,0,0) probes x=12.0 and x=11.5, which are blocks 12
                    // and 11.
                    if (isAtCobweb || isCobwebAtBlock(tceLoc.clone().add(tceVelocity.clone().multiply(1.5))) || isCobwebAtBlock(tceLoc.clone().add(tceVelocity))) {
                        switch (Core.get().getYamlConfig().getString("cobweb-interaction-type").toUpperCase()) {
                            case "DESTROY":
                                // Cancels the pending explosion task and removes a creeper riding
                                // the entity, so no explosion follows the removed entity.
                                Core.get().getThrowingCreeperEggListener().cancelExplosionTask(tce.getEntityId());
                                if (tce.getPassenger() != null) tce.getPassenger().remove();
                                tce.remove();
                                tceToClear.add(tce);
                                continue;
                            case "BOUNCE":
                                tce.setVelocity(vectorZero);
                                if (isAtCobweb)
                                    tce.teleport(tickingTCELocations.get(tce));
                                tceToClear.add(tce);
                                continue;
                            case "VANILLA":
                                // VANILLA leaves the entity moving and still tracked, so it is
                                // checked again on the next tick.
                                break;
                        }
                        continue;
                    }
                }
                for (Entity tce : tceToClear) {
                    tickingTCELocations.remove(tce);
                }
                tceToClear.clear();
            }
        };
        bukkitRunnable.runTaskTimer(Core.get(), 0L, 0L);
    }

    private boolean isCobwebAtBlock(Location loc) {
        return loc.getBlock().getType().toString().equals(cobwebName);
    }

    public void addTickingTCE(Entity entity) {
        tickingTCELocations.put(entity, entity.getLocation());
    }
}

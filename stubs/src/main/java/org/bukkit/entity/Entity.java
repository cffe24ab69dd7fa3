// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

/**
 * Only some of Bukkit's Entity methods are declared here, so a call to any other method will not
 * compile against this stub.
 */
public interface Entity {
    Location getLocation();

    void setVelocity(Vector velocity);

    Vector getVelocity();

    boolean isOnGround();

    World getWorld();

    boolean teleport(Location location);

    List<Entity> getNearbyEntities(double x, double y, double z);

    int getEntityId();

    void remove();

    boolean isValid();

    @Deprecated
    boolean setPassenger(Entity passenger);

    boolean addPassenger(Entity passenger);

    @Deprecated
    Entity getPassenger();

    Entity getVehicle();

    EntityDamageEvent getLastDamageCause();

    UUID getUniqueId();

    EntityType getType();

    void setInvulnerable(boolean flag);

    void setMetadata(String metadataKey, MetadataValue newMetadataValue);

    List<MetadataValue> getMetadata(String metadataKey);

    boolean hasMetadata(String metadataKey);
}

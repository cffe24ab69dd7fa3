// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

/** An entity in the stand-in world: place, motion, riding, metadata and flags. */
public class CraftEntity implements Entity {
    private static final AtomicInteger entityCount = new AtomicInteger();
    private final int entityId = entityCount.incrementAndGet();
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    protected final CraftWorld world;
    protected Location location;
    protected Vector velocity = new Vector();
    protected boolean onGround;
    private boolean valid = true;
    private boolean invulnerable;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private EntityDamageEvent lastDamageCause;

    public CraftEntity(CraftWorld world, Location location, EntityType type) {
        this.world = world;
        this.location = location.clone();
        this.type = type;
    }

    /** One server tick: a passenger follows its vehicle. */
    public void tick() {
        if (vehicle != null)
            location = vehicle.getLocation();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
        onGround = false;
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    @Override
    public CraftWorld getWorld() {
        return world;
    }

    /** As on a server, a vehicle carrying a passenger does not teleport. */
    @Override
    public boolean teleport(Location location) {
        // Like CraftBukkit, this refuses a vehicle with passengers, but a passenger is not
        // dismounted first as it is there. It keeps its vehicle, and the next tick moves it back
        // onto it.
        if (!passengers.isEmpty() || !valid)
            return false;
        this.location = location.clone();
        onGround = false;
        return true;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            Location other = entity.getLocation();
            // Only entity positions are compared, where Bukkit tests bounding boxes grown by x, y
            // and z.
            if (entity != this && Math.abs(other.getX() - location.getX()) <= x && Math.abs(other.getY() - location.getY()) <= y
                    && Math.abs(other.getZ() - location.getZ()) <= z)
                nearby.add(entity);
        }
        return nearby;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public void remove() {
        valid = false;
        world.removeEntity(this);
        for (Entity passenger : passengers)
            ((CraftEntity) passenger).vehicle = null;
        passengers.clear();
        if (vehicle != null)
            ((CraftEntity) vehicle).passengers.remove(this);
        vehicle = null;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public boolean setPassenger(Entity passenger) {
        for (Entity old : new ArrayList<>(passengers))
            ((CraftEntity) old).vehicle = null;
        passengers.clear();
        return addPassenger(passenger);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        CraftEntity rider = (CraftEntity) passenger;
        // Bukkit throws for an entity riding itself and moves a rider off its current vehicle
        // first, but here both cases just give false.
        if (rider == this || rider.vehicle != null)
            return false;
        rider.vehicle = this;
        passengers.add(rider);
        rider.location = getLocation();
        return true;
    }

    @Override
    public Entity getPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public void setLastDamageCause(EntityDamageEvent event) {
        lastDamageCause = event;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        List<MetadataValue> values = metadata.computeIfAbsent(metadataKey, key -> new ArrayList<>());
        values.removeIf(value -> value.getOwningPlugin() == newMetadataValue.getOwningPlugin());
        values.add(newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return new ArrayList<>(metadata.getOrDefault(metadataKey, new ArrayList<>()));
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return !getMetadata(metadataKey).isEmpty();
    }

    @Override
    public String toString() {
        return type + " #" + entityId + " at " + location;
    }
}

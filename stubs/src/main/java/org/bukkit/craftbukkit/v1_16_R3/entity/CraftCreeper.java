// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import net.minecraft.server.v1_16_R3.EntityCreeper;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;

/** A creeper whose fuse, radius and charge live in its server entity, as the plug-in reaches them by reflection. */
public class CraftCreeper extends CraftLivingEntity implements Creeper {
    private final EntityCreeper handle = new EntityCreeper(this);

    public CraftCreeper(CraftWorld world, Location location) {
        super(world, location, EntityType.CREEPER);
    }

    public EntityCreeper getHandle() {
        return handle;
    }

    @Override
    public void tick() {
        super.tick();
        handle.tick();
    }

    @Override
    public boolean isPowered() {
        return handle.powered;
    }

    @Override
    public void setPowered(boolean value) {
        handle.powered = value;
    }

    @Override
    public void setMaxFuseTicks(int ticks) {
        handle.maxFuseTicks = ticks;
    }

    @Override
    public void setExplosionRadius(int radius) {
        handle.explosionRadius = radius;
    }

    @Override
    public void ignite() {
        handle.ignited = true;
    }
}

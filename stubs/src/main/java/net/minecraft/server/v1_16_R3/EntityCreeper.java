// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package net.minecraft.server.v1_16_R3;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftCreeper;

/** The server side of a creeper: its fuse counts ticks once ignited, and explode() blows it up. */
public class EntityCreeper {
    private final CraftCreeper bukkitEntity;
    public int explosionRadius = 3;
    public int maxFuseTicks = 30;
    public boolean powered;
    public boolean ignited;
    private int fuseTicks;

    public EntityCreeper(CraftCreeper bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }

    public void tick() {
        if (ignited && bukkitEntity.isValid() && ++fuseTicks >= maxFuseTicks)
            explode();
    }

    /** The blast reaches explosionRadius, twice as far when powered. */
    private void explode() {
        bukkitEntity.getWorld().explode(bukkitEntity.getLocation(), explosionRadius * (powered ? 2f : 1f), bukkitEntity);
    }
}

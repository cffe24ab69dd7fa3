// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftCreeper;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftItem;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftLivingEntity;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Consumer;

/** The one flat world: grass at y 63, dirt below it, stone, bedrock at 0 and air from 64 up; blocks can be set. */
public class CraftWorld implements World {
    private final List<CraftEntity> entities = new ArrayList<>();
    private final Map<List<Integer>, Material> changedBlocks = new HashMap<>();

    public Material getType(int x, int y, int z) {
        Material changed = changedBlocks.get(Arrays.asList(x, y, z));
        if (changed != null)
            return changed;
        return y >= 64 || y < 0 ? Material.AIR : y == 63 ? Material.GRASS_BLOCK : y >= 60 ? Material.DIRT : y > 0 ? Material.STONE : Material.BEDROCK;
    }

    public void setType(int x, int y, int z, Material type) {
        changedBlocks.put(Arrays.asList(x, y, z), type);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new CraftBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<Entity>(entities);
    }

    public <T extends CraftEntity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public void removeEntity(CraftEntity entity) {
        entities.remove(entity);
    }

    /** Vehicles move first, then their passengers follow. */
    public void tick() {
        for (CraftEntity entity : new ArrayList<>(entities))
            if (entity.getVehicle() == null && entity.isValid())
                entity.tick();
        for (CraftEntity entity : new ArrayList<>(entities))
            if (entity.getVehicle() != null && entity.isValid())
                entity.tick();
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        return addEntity(new CraftItem(this, location, item.clone()));
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        // Only CREEPER and ZOMBIE can be spawned in this stub, and any other type throws, where
        // Bukkit spawns any spawnable type.
        switch (type) {
        case CREEPER:
            return addEntity(new CraftCreeper(this, location));
        case ZOMBIE:
            return addEntity(new CraftLivingEntity(this, location, type));
        default:
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
    }

    /** The function sees the entity before it enters the world. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<T> function) throws IllegalArgumentException {
        // Likewise only Creeper.class is accepted here.
        if (clazz != Creeper.class)
            throw new IllegalArgumentException("Cannot spawn an entity of class " + clazz.getName());
        T entity = clazz.cast(new CraftCreeper(this, location));
        if (function != null)
            function.accept(entity);
        return clazz.cast(addEntity((CraftEntity) entity));
    }

    /**
     * No sound is played or sent to players, and the call is only written to the server log.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        ((CraftServer) Bukkit.getServer()).log("Sound " + sound + " at " + location);
    }

    @Override
    public boolean createExplosion(Location loc, float power) {
        return explode(loc, power, null);
    }

    /**
     * Takes every non-air block within the radius into an EntityExplodeEvent (when a source entity explodes). Unless that is
     * cancelled, the blocks left in its list become air and each living entity within twice the radius is damaged, less
     * the further it stands. The source is removed either way.
     */
    public boolean explode(Location loc, float radius, Entity source) {
        List<Block> blocks = new ArrayList<>();
        int reach = (int) Math.ceil(radius);
        for (int x = loc.getBlockX() - reach; x <= loc.getBlockX() + reach; x++)
            for (int y = loc.getBlockY() - reach; y <= loc.getBlockY() + reach; y++)
                for (int z = loc.getBlockZ() - reach; z <= loc.getBlockZ() + reach; z++)
                    if (getType(x, y, z) != Material.AIR && new Location(this, x + 0.5, y + 0.5, z + 0.5).distance(loc) <= radius)
                        blocks.add(getBlockAt(x, y, z));
        if (source != null) {
            EntityExplodeEvent event = new EntityExplodeEvent(source, loc, blocks, 1f);
            Bukkit.getPluginManager().callEvent(event);
            source.remove();
            if (event.isCancelled()) {
                ((CraftServer) Bukkit.getServer()).log("Explosion at " + loc + " was cancelled");
                return false;
            }
            blocks = event.blockList();
        }
        for (Block block : blocks)
            block.setType(Material.AIR);
        ((CraftServer) Bukkit.getServer()).log("Explosion at " + loc + ": " + blocks.size() + " blocks broken");
        for (CraftEntity entity : new ArrayList<>(entities)) {
            double distance = entity.getLocation().distance(loc);
            if (entity instanceof CraftLivingEntity && entity != source && entity.isValid() && distance <= 2 * radius) {
                double impact = 1 - distance / (2 * radius);
                // The game also scales impact by how much of the entity the blast reaches
                // unblocked, and it rounds the damage down, but this stub does neither.
                double damage = (impact * impact + impact) / 2 * 7 * 2 * radius + 1;
                ((CraftLivingEntity) entity).damage(damage, source, source == null ? DamageCause.BLOCK_EXPLOSION : DamageCause.ENTITY_EXPLOSION);
            }
        }
        return true;
    }
}

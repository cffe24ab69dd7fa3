// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A dropped stack: each tick it moves by its velocity under gravity until it lands on a block that is neither air nor cobweb. */
public class CraftItem extends CraftEntity implements Item {
    private final ItemStack item;
    private int pickupDelay;

    public CraftItem(CraftWorld world, Location location, ItemStack item) {
        super(world, location, EntityType.DROPPED_ITEM);
        this.item = item;
    }

    @Override
    public void tick() {
        super.tick();
        if (onGround || getVehicle() != null)
            return;
        velocity.setY(velocity.getY() - 0.04);
        Location next = location.clone().add(velocity);
        Material type = next.getBlock().getType();
        if (type != Material.AIR && type != Material.COBWEB) {
            next = new Location(world, next.getX(), next.getBlockY() + 1, next.getZ(), next.getYaw(), next.getPitch());
            velocity = new org.bukkit.util.Vector();
            onGround = true;
        } else {
            velocity.multiply(0.98);
        }
        location = next;
    }

    @Override
    public ItemStack getItemStack() {
        return item;
    }

    @Override
    public int getPickupDelay() {
        return pickupDelay;
    }

    @Override
    public void setPickupDelay(int delay) {
        pickupDelay = delay;
    }
}

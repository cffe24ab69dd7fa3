// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Consumer;

public interface World {
    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    List<Entity> getEntities();

    Item dropItem(Location location, ItemStack item);

    Entity spawnEntity(Location location, EntityType type);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<T> function) throws IllegalArgumentException;

    void playSound(Location location, Sound sound, float volume, float pitch);

    boolean createExplosion(Location loc, float power);
}

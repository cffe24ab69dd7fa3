package dev.sylavo.throwablecreepereggs.listener;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.TCEApi;
import dev.sylavo.throwablecreepereggs.util.LegacyNBT;
import dev.sylavo.throwablecreepereggs.util.LegacyNMS;
import dev.sylavo.throwablecreepereggs.util.NBT;
import dev.sylavo.throwablecreepereggs.util.NMS;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * {@link Listener} to fix some creeper egg bugs. Hopper pickup and dispensing
 * for example.
 *
 */

public class CreeperEggDroppedFixesListener implements Listener {

    // Fixed version of hoppers eating the item if filtered in
    @EventHandler
    public void onEggHopping(InventoryPickupItemEvent e) {
        int version = Core.getServerVersion();
        ItemStack item = e.getItem().getItemStack();
        // NBT is read with the legacy helpers up to version 17 and the newer ones above it.
        Object compound = version <= 17 ? LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(item)) : NMS.getNBT(NMS.getItemStackNMS(item));
        // If item is a creeper egg and it shouldn't be picked up
        if (TCEApi.itemIsUniqueEgg(item) && 
            ((version <= 17 && LegacyNBT.getBoolean(compound, "tceThrown")) || 
             (version > 17 && NBT.getBoolean(compound, "tceThrown")))) {
            // Unique eggs tagged tceThrown are kept out of hoppers. Cancelling leaves the item
            // entity lying in the world.
            e.setCancelled(true);
        }
    }

    // Fixed version of dispencer eggs
    @EventHandler
    public void onEggDispensed(BlockDispenseEvent e) {
        // Only the DISPENSER type is blocked. A dropper has a different Material and is not
        // matched here.
        if (TCEApi.itemIsUniqueEgg(e.getItem()) && e.getBlock().getType() == Material.DISPENSER) {
            e.setCancelled(true);
        }
    }

}

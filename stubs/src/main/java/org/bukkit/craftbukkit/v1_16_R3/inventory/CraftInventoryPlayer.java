// Stand-in host (stubs/, not a server): the least of a 1.16.5 server that lets the plug-in run its jobs.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.HashMap;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 36 slots; slot 0 is the hand. */
public class CraftInventoryPlayer implements PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /** Fills similar stacks up to their maximum, then empty slots; leaves in each argument what did not fit and returns it by its index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                ItemStack stack = slots[slot];
                if (stack != null && stack.isSimilar(items[i])) {
                    int moved = Math.min(left, stack.getMaxStackSize() - stack.getAmount());
                    if (moved > 0) {
                        stack.setAmount(stack.getAmount() + moved);
                        left -= moved;
                    }
                }
            }
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = items[i].clone();
                    slots[slot].setAmount(Math.min(left, items[i].getMaxStackSize()));
                    left -= slots[slot].getAmount();
                }
            }
            if (left > 0) {
                items[i].setAmount(left);
                leftover.put(i, items[i]);
            }
        }
        return leftover;
    }
}

// Stand-in of WildStacker (stubs/, no registry serves it): its two stack events; its stacking is not rebuilt.
package com.bgsoftware.wildstacker.api.events;

import com.bgsoftware.wildstacker.api.objects.StackedItem;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired where WildStacker would stack the two items; cancelled, it does not. */
public class ItemStackEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final StackedItem item;
    private boolean cancelled;

    public ItemStackEvent(StackedItem item, StackedItem target) {
        this.item = item;
    }

    public StackedItem getItem() {
        return item;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

// Stand-in of WildStacker (stubs/, no registry serves it): its two stack events; its stacking is not rebuilt.
package com.bgsoftware.wildstacker.api.events;

import com.bgsoftware.wildstacker.api.objects.StackedEntity;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired where WildStacker would stack the two entities; cancelled, it does not. */
public class EntityStackEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final StackedEntity target;
    private boolean cancelled;

    public EntityStackEvent(StackedEntity entity, StackedEntity target) {
        this.target = target;
    }

    public StackedEntity getTarget() {
        return target;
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

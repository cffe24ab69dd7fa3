package net.coreprotect.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

/** A CoreProtect explode listener whose handler has another name, as in another CoreProtect version; it counts explosions. */
public final class RenamedExplodeListener implements Listener {
    public int explosions;

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onExplode(EntityExplodeEvent event) {
        explosions++;
    }
}

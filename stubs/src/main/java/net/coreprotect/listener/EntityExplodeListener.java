// Stand-in of CoreProtect (stubs/, no registry serves it): only what TCE calls; it prints and keeps what it logs.
package net.coreprotect.listener;

import net.coreprotect.CoreProtect;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

/** Logs each block of an explosion under "#" and the exploding entity's type in lower case. */
public final class EntityExplodeListener implements Listener {
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    protected void onEntityExplode(EntityExplodeEvent event) {
        String user = "#" + event.getEntityType().name().toLowerCase();
        for (Block block : event.blockList())
            CoreProtect.getInstance().getAPI().logRemoval(user, block.getLocation(), block.getType(), block.getBlockData());
    }
}

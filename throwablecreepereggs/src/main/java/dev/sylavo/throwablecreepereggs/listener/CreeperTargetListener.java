package dev.sylavo.throwablecreepereggs.listener;

import dev.sylavo.throwablecreepereggs.TCEApi;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;

/**
 * {@link Listener} for managing {@link EntityTargetLivingEntityEvent}, to stop
 * TCE creepers from targeting other entities.
 *
 */
public class CreeperTargetListener implements Listener {

    @EventHandler
    public void onCreeperTarget(EntityTargetLivingEntityEvent e) {
        // The type is checked first, so only creepers reach TCEApi.entityIsTCE. TCE creepers never
        // acquire a target.
        if (e.getEntityType() == EntityType.CREEPER) {
            if (TCEApi.entityIsTCE(e.getEntity())) {
                e.setCancelled(true);
            }
        }
    }
}

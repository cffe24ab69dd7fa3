package dev.sylavo.throwablecreepereggs.listener;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.TCEApi;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * {@link Listener} for scaling the entity damage of TCE creeper explosions
 * by the configured damage percentage.
 *
 */

public class ExplosionEntityDamageListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onEntityExplosionDamage(EntityDamageByEntityEvent e) {

        Entity creeper = e.getDamager();
        // If it is an explosion caused by an entity, a creeper and the creeper has the TCE metadata
        if (e.getCause() == EntityDamageEvent.DamageCause.ENTITY_EXPLOSION && creeper instanceof Creeper && TCEApi.entityIsTCE(creeper)) {
            double percentage = Core.get().getDamagePercentage();
            // The percentage is on a 0–100 scale: 50 turns 20 damage into 10, and values above 100
            // increase damage. This only runs when the damage was not cancelled at LOWEST.
            e.setDamage(e.getDamage() * (percentage / 100));
        }
    }

}

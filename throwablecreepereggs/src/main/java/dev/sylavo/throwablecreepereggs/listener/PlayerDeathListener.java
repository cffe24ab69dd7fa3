package dev.sylavo.throwablecreepereggs.listener;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * {@link Listener} for handling {@link PlayerDeathEvent}s. Intended to change
 * the name depending on wether the creeper who killed him is a TCE creeper or
 * not.
 *
 */

public class PlayerDeathListener implements Listener {

    /**
     * LOWEST, so later listeners see the rewritten message.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player deadPlayer = e.getEntity();
        String deathMessage = e.getDeathMessage();

        if (!e.getDeathMessage().isEmpty()) {
            if (deadPlayer.getLastDamageCause() instanceof EntityDamageByEntityEvent) {
                EntityDamageByEntityEvent entityDamageEvent = (EntityDamageByEntityEvent) deadPlayer.getLastDamageCause();
                Entity damager = entityDamageEvent.getDamager();

                // Damaged by a creeper
                if (damager != null && damager instanceof Creeper) {
                    Creeper creeper = (Creeper) damager;
                    // If it is a Throwable Creeper Egg custom creeper entity
                    if (creeper.hasMetadata("Tce")) {

                        // Split on single spaces. Only when the last word is exactly "Creeper" is
                        // it replaced, for example "... blown up by Creeper" becomes "... blown up
                        // by <thrower>'s Creeper ". The result keeps a trailing space, and
                        // messages ending otherwise are left unchanged.
                        String[] deathContent = deathMessage.split(" ");

                        if (deathContent[deathContent.length - 1].equals("Creeper")) {

                            deathContent[deathContent.length - 1] = creeper.getMetadata("ThrownByName").get(0).asString() + "'s Creeper";

                            StringBuilder newString = new StringBuilder();

							for (String word : deathContent) {
                                newString.append(word).append(" ");
                            }

                            e.setDeathMessage(newString.toString());
                        }

                    }
                }
            }
        }
    }

}

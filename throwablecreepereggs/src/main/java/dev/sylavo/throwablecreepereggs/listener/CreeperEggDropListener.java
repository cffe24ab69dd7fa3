package dev.sylavo.throwablecreepereggs.listener;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.TCEApi;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Event listener for dropping creeper eggs when a player kills an entity
 * whose type has a configured drop chance.
 *
 */

public class CreeperEggDropListener implements Listener {

    /**
     * MONITOR with ignoreCancelled, so only hits that went through count. A kill is any hit whose
     * final damage is at least the target's current health.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityKilledByPlayer(EntityDamageByEntityEvent e) {

        Entity deadEntity = e.getEntity();

        // The hit wasn't done by a player, the entity wasn't a LivingEntity, or the hit wasn't fatal
        if (!(e.getDamager() instanceof Player) || !(deadEntity instanceof LivingEntity) || e.getFinalDamage() < ((LivingEntity) deadEntity).getHealth()) {
            return;
        }

        ConfigurationSection configuration = Core.get().getConfig().getConfigurationSection("drop-configuration");
        boolean enabled = configuration.getBoolean("enabled");
        // The drop feature is not enabled, so the code does not check if it should drop
        if (!enabled) {
            return;
        }

        // Config keys are lower-case entity type names, for example "zombie".
        String deadEntityType = e.getEntityType().name().toLowerCase();
        ConfigurationSection dropChances = configuration.getConfigurationSection("drop-chances");

        // The config does not have the entity type dead, so no drop can run
        if (!dropChances.contains(deadEntityType)) {
            return;
        }

        // Get a random number and get the drop chance for the entity that just died
        double randomNumber = ThreadLocalRandom.current().nextDouble(0, 100);
        double dropChance = dropChances.getDouble(deadEntityType);

        // If looting is configured to affect the drop chance
        if (configuration.getBoolean("affected-by-looting")) {

            Player p = (Player) e.getDamager();
            ItemStack item = p.getItemInHand();
            ItemMeta itemMeta = item.getItemMeta();
            Enchantment enchantment = Enchantment.LOOT_BONUS_MOBS;

            // Check if the weapon has the looting enchantment, if it has, raise the chance by its level
            if (item != null && item.getType() != Material.AIR && itemMeta.hasEnchant(enchantment)) {
                double enchantLevel = itemMeta.getEnchantLevel(enchantment);
                dropChance += ((enchantLevel / (enchantLevel + 1.5D)) * configuration.getDouble("looting-multiplier"));
            }
        }

        // If the random number is higher than the chance, it is not possible to drop
        if (randomNumber > dropChance) {
            return;
        }

		// Always drops exactly one normal egg, whatever the entity type.
		deadEntity.getWorld().dropItem(deadEntity.getLocation(), TCEApi.getUniqueEggItem(1, "normal"));
    }

}

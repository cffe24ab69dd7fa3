/*
 * Stops WildStacker from merging creepers and items that this plugin has marked. Entity stacking
 * is cancelled when the target creeper carries "Tce" metadata. Item stacking is cancelled when the
 * item's NBT has the boolean "tceThrown" set. On server version 17 or lower that flag is read
 * through LegacyNMS and LegacyNBT, and above 17 through NMS and NBT.
 */
package dev.sylavo.throwablecreepereggs.listener.compatibility;

import com.bgsoftware.wildstacker.api.events.EntityStackEvent;
import com.bgsoftware.wildstacker.api.events.ItemStackEvent;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.util.LegacyNBT;
import dev.sylavo.throwablecreepereggs.util.LegacyNMS;
import dev.sylavo.throwablecreepereggs.util.NBT;
import dev.sylavo.throwablecreepereggs.util.NMS;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class WildStackerListener implements Listener {

    @EventHandler
    public void onEntityStackEvent(EntityStackEvent e) {
        LivingEntity livingEntity = e.getTarget().getLivingEntity();
        if (livingEntity instanceof Creeper) {
            Creeper creeper = (Creeper) livingEntity;
            if (creeper.hasMetadata("Tce")) {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onItemStackEvent(ItemStackEvent e) {
        Object nbt;
        final int version = Core.getServerVersion();

        // The legacy helpers and the newer helpers look up different server method names, so this
        // branch picks the pair that matches the running version. A failed read returns false,
        // which leaves the event alone.
        if (version <= 17) {
            nbt = LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(e.getItem().getItemStack()));
            if (LegacyNBT.getBoolean(nbt, "tceThrown")) {
                e.setCancelled(true);
                return;
            }
        } else {
            nbt = NMS.getNBT(NMS.getItemStackNMS(e.getItem().getItemStack()));
            if (NBT.getBoolean(nbt, "tceThrown")) {
                e.setCancelled(true);
                return;
            }
        }
    }
}

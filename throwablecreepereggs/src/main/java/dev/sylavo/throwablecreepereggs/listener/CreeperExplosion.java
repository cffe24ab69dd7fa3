package dev.sylavo.throwablecreepereggs.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

public class CreeperExplosion implements Listener {
	
	@EventHandler
	public void onCreeperExplosion(EntityExplodeEvent event) {
		if(event.getEntity() == null) return;
		// Only creepers tagged in getCreeper are carried by a thrown egg item.
		if(event.getEntity().hasMetadata("Tce") && event.getEntity().getVehicle() != null) {
			// Remove the thrown egg item the creeper is riding on
			event.getEntity().getVehicle().remove();	
		}
	}

}

package dev.sylavo.throwablecreepereggs.compatibility;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.TCEApi;

import java.lang.reflect.Method;

import net.coreprotect.CoreProtect;
import net.coreprotect.database.Database;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.plugin.RegisteredListener;

/**
 * Class to handle support for CoreProtect
 *
 */

public class CoreProtectLogging {

    private Listener creeperExplosionListener;
    private Method entityExplodeEventMethod;

    private static Method legacyContainerBreakCheckMethod;

    public CoreProtectLogging() {

        for (RegisteredListener registeredListener : EntityExplodeEvent.getHandlerList().getRegisteredListeners()) {
            Listener listener = registeredListener.getListener();
            // The CoreProtect listener is found by package prefix. Only the first match is taken
            // over, because of the break.
            if (listener.getClass().getPackage().getName().startsWith("net.coreprotect.listener")) {
                creeperExplosionListener = listener;
                //Method to invoke the original CoreProtect listener
                try {
                    entityExplodeEventMethod = listener.getClass().getDeclaredMethod("onEntityExplode", EntityExplodeEvent.class);
                    entityExplodeEventMethod.setAccessible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After unregistering, CoreProtect's handler runs only through the invoke in
                // CoreProtectLoggingListener. If it were left registered as well, forwarded
                // explosions would reach it twice. A handler that was not found stays registered.
                if (entityExplodeEventMethod != null) EntityExplodeEvent.getHandlerList().unregister(creeperExplosionListener);
                break;
            }
        }

        //Legacy container break check, used only if CoreProtect has it
        try {
            // Looked up by name and exact parameter types. If the lookup fails, the static field
            // stays null and logData skips the container check.
            legacyContainerBreakCheckMethod = Database.class.getDeclaredMethod("containerBreakCheck", String.class, Material.class, Object.class, Location.class);
            legacyContainerBreakCheckMethod.setAccessible(true);
        } catch (Exception e) {
            //Ignore, the method is not available
        }

        Bukkit.getPluginManager().registerEvents(new CoreProtectLoggingListener(), Core.get());
    }

    public class CoreProtectLoggingListener implements Listener {

        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onEntityExplode(EntityExplodeEvent e) {

            Entity entity = e.getEntity();
            boolean isTCECreeperEntity = entity.getType() == EntityType.CREEPER && TCEApi.entityIsTCE(entity);
            // This reduces to: forward unless it is a TCE creeper with compatibility enabled.
            // Those explosions are logged block by block through logRemoval in
            // CreeperExplosionListener instead. Without the found handler method nothing is
            // forwarded: CoreProtect's handler is then still registered and logs on its own.
            if (entityExplodeEventMethod != null && (!isTCECreeperEntity || (isTCECreeperEntity && !Core.get().getYamlConfig().getBoolean("compatibility.coreprotect.enabled")))) {
                // If the entity is not a TCE creeper, or the compatibility is disabled, execute the regular CoreProtect code
                try {
                    entityExplodeEventMethod.invoke(creeperExplosionListener, e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void logRemoval(String playerName, Location location, Material type, Block block) {
        // Below version 13 there is no BlockData, so the legacy byte-data overload is used.
        if (Core.getServerVersion() < 13) {
            logData(playerName, location, type, block);
        } else {
            logBlockData(playerName, location, type, block);
        }
    }

    @SuppressWarnings("deprecation")
    private static void logBlockData(String playerName, Location location, Material type, Block block) {
        CoreProtect.getInstance().getAPI().logRemoval(playerName, location, type, block.getBlockData());
    }

    @SuppressWarnings("deprecation")
    private static void logData(String playerName, Location location, Material type, Block block) {
        CoreProtect.getInstance().getAPI().logRemoval(playerName, location, type, block.getData());
        if (legacyContainerBreakCheckMethod != null) {
            try {
                // The target is null, so this only works when the looked-up method is static.
                legacyContainerBreakCheckMethod.invoke(null, playerName, block.getType(), block, location);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

// Stand-in of CoreProtect (stubs/, no registry serves it): only what TCE calls; it prints and keeps what it logs.
package net.coreprotect;

import net.coreprotect.listener.EntityExplodeListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class CoreProtect extends JavaPlugin {
    private static CoreProtect instance;
    private final CoreProtectAPI api = new CoreProtectAPI();

    public static CoreProtect getInstance() {
        return instance;
    }

    public CoreProtectAPI getAPI() {
        return api;
    }

    @Override
    public void onEnable() {
        instance = this;
        Bukkit.getPluginManager().registerEvents(new EntityExplodeListener(), this);
    }
}

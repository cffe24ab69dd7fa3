// Stand-in of CoreProtect (stubs/, no registry serves it): only what TCE calls; it prints and keeps what it logs.
package net.coreprotect;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** Records each removal as "user removed TYPE at x y z", prints it and keeps it in getLogged(). */
public class CoreProtectAPI {
    private final List<String> logged = new ArrayList<>();

    public boolean logRemoval(String user, Location location, Material type, BlockData blockData) {
        String line = user + " removed " + type + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ();
        logged.add(line);
        System.out.println("[CoreProtect] " + line);
        return true;
    }

    @Deprecated
    public boolean logRemoval(String user, Location location, Material type, byte data) {
        return logRemoval(user, location, type, (BlockData) null);
    }

    public List<String> getLogged() {
        return logged;
    }
}

// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {
    Location getLocation();

    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    @Deprecated
    byte getData();
}

// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection implements Configuration {
    public FileConfiguration() {
        super(new LinkedHashMap<String, Object>(), null);
    }

    @Override
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }
}

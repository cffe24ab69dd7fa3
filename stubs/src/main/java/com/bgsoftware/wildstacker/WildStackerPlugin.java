// Stand-in of WildStacker (stubs/, no registry serves it): its two stack events; its stacking is not rebuilt.
package com.bgsoftware.wildstacker;

import org.bukkit.plugin.java.JavaPlugin;

/** Installed, it lets TCE hook its events; a run or test fires them where WildStacker would stack. */
public final class WildStackerPlugin extends JavaPlugin {
}

// Stand-in of the Bukkit 1.16.5 API (stubs/, not a server): only the members that TCE, the host stand-in and the tests call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** The default completion: online player names that start with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        List<String> names = new ArrayList<>();
        for (World world : Bukkit.getServer().getWorlds())
            for (Entity entity : world.getEntities())
                if (entity instanceof Player && ((Player) entity).getName().toLowerCase().startsWith(last))
                    names.add(((Player) entity).getName());
        return names;
    }
}

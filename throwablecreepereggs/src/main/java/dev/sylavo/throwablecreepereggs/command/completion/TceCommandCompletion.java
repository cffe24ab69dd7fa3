/*
 * Builds tab-completion suggestions for the plugin's command from the argument count and the first
 * argument. Fixed lists cover the subcommand, egg type and quantity positions. An empty list hides
 * suggestions, and null lets Bukkit use its default completions, as for the second argument of
 * give.
 */
package dev.sylavo.throwablecreepereggs.command.completion;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class TceCommandCompletion implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {

        int length = args.length;

        List<String> emptyList = Lists.newArrayList();
        if (length == 1) {

            // Suggestions are not filtered by the typed prefix, so typing "re" still yields both
            // words. Only an exact "give" narrows the list to itself.
            if (args[0].equalsIgnoreCase("give")) {
                return Arrays.asList("give");
            } else {
                return Arrays.asList("give", "reload");
            }
        } else {

            //Return an empty list
            if (length == 2 && args[0].equalsIgnoreCase("reload")) {
                return emptyList;
            }
            if (length == 3 && args[0].equalsIgnoreCase("give")) {
                List<String> typeList = Lists.newArrayList();
                typeList.add("normal");
                typeList.add("charged");
                return typeList;
            }

            if (length == 4 && args[0].equalsIgnoreCase("give")) {
                List<String> quantityList = Lists.newArrayList();
                // The bounds give the strings 1 through 64.
                for (int i = 1; i < 65; i++) {
                    quantityList.add("" + i);
                }
                return quantityList;
            }

            if (length > 4 && args[0].equalsIgnoreCase("give")) {
                return emptyList;
            }
        }
        //Fall back to the default completions
        return null;
    }

}

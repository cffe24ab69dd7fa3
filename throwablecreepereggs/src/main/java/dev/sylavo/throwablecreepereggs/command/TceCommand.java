/*
 * Handles the plugin command, where "reload" reloads the plugin and "give" builds marked eggs with
 * TCEApi.getUniqueEggItem and adds them to an online player's inventory. The tce.reload and
 * tce.give permissions are checked only when the sender is a player, so the console can run both.
 * Every reply comes from a "messages." key of the YAML config and is passed through
 * StringFormat.color.
 */
package dev.sylavo.throwablecreepereggs.command;

import dev.sylavo.throwablecreepereggs.Core;
import dev.sylavo.throwablecreepereggs.TCEApi;
import dev.sylavo.throwablecreepereggs.util.StringFormat;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TceCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        boolean senderNotPlayer = false;
        if (!(sender instanceof Player)) {
            senderNotPlayer = true;
        }
        YamlConfiguration config = Core.get().getYamlConfig();
        String subCommand;
        if (args.length > 0) {
            // The subcommand is matched in lower case, so "Reload" and "GIVE" work too.
            switch ((subCommand = args[0].toLowerCase())) {
            case "reload":
                if (!senderNotPlayer && !sender.hasPermission("tce.reload")) {
                    sender.sendMessage(StringFormat.color(config.getString("messages.no-permission-cmd")));
                } else {
                    Core.get().reload();
                    sender.sendMessage(StringFormat.color((config.getString("messages.reloaded-config"))));
                }
                break;
            case "give":
                if (!senderNotPlayer && !sender.hasPermission("tce.give")) {
                    sender.sendMessage(StringFormat.color(config.getString("messages.no-permission-cmd")));
                } else {
                    // Accepted forms are "give <player> <amount>", which keeps type normal, and
                    // "give <player> <normal|charged> <amount>"; for example "give <name> charged
                    // 3" has four args, giving type "charged" and quantity 3.
                    if (args.length == 3 || args.length == 4) {
                        String type = "normal";
                        int itemQuantity = 0;
                        if (args.length == 3) {
                            try {
                                itemQuantity = Integer.parseInt(args[2]);
                            } catch (NumberFormatException numberFormatException) {
                                sender.sendMessage(StringFormat.color(config.getString("messages.invalid-cmd-usage")));
                                return true;
                            }
                        } else {
                            // The type word is checked before the amount is parsed, so a bad type
                            // reports invalid usage even when the amount is a valid number.
                            if (!(args[2].equalsIgnoreCase("normal") || args[2].equalsIgnoreCase("charged"))) {
                                sender.sendMessage(StringFormat.color(config.getString("messages.invalid-cmd-usage")));
                                return true;
                            }
                            try {
                                itemQuantity = Integer.parseInt(args[3]);
                            } catch (NumberFormatException numberFormatException) {
                                sender.sendMessage(StringFormat.color(config.getString("messages.invalid-cmd-usage")));
                                return true;
                            }
                            // The lowercased word is stored, so "CHARGED" still selects the
                            // charged config section.
                            type = args[2].toLowerCase();
                        }
                        // getPlayer resolves the name to an online player; when it returns null,
                        // only the invalid-player message is sent and no egg is built.
                        Player givingTo = Bukkit.getServer().getPlayer(args[1]);
                        if (givingTo != null) {
                            ItemStack itemStack = TCEApi.getUniqueEggItem(itemQuantity, type);
                            // addItem returns the parts that did not fit; when that map is
                            // non-empty, the stack built above is dropped at the player's
                            // location.
                            Map<Integer, ItemStack> itemMap = givingTo.getInventory().addItem(itemStack);
                            if (!itemMap.isEmpty()) {
                                Location location = givingTo.getLocation();
                                location.getWorld().dropItem(location, itemStack);
                            }
                            // The </amount> and </player> placeholders are filled with the parsed
                            // quantity and the recipient's name.
                            sender.sendMessage(StringFormat.color(config.getString("messages.egg-given")
                                    .replace("</amount>", String.valueOf(itemQuantity))
                                    .replace("</player>", givingTo.getName())));
                        } else {
                            sender.sendMessage(StringFormat.color(config.getString("messages.invalid-player")));
                        }
                    } else {
                        sender.sendMessage(StringFormat.color(config.getString("messages.invalid-cmd-usage")));
                    }
                }
                break;
            default:
                sender.sendMessage(StringFormat.color(config.getString("messages.invalid-argument")));
                break;
            }
        } else {
            // A command with no arguments gets the same invalid-argument reply as an unknown
            // subcommand.
            sender.sendMessage(StringFormat.color(config.getString("messages.invalid-argument")));
        }
        return true;
    }
    
}

/*
 * Tests for the /tce command, each run against a fresh server that TestServer.start sets up in a
 * temporary folder. A test joins players, dispatches command lines as the console or as a player,
 * and checks the reply, inventory slots, dropped item entities or tab completions. Replies are
 * compared after "&" codes have become section-sign codes, so the expected strings begin with "§".
 */
package dev.sylavo.throwablecreepereggs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.sylavo.throwablecreepereggs.util.LegacyNBT;
import dev.sylavo.throwablecreepereggs.util.LegacyNMS;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {
    @TempDir
    Path folder;

    /**
     * The reply is taken as the newest server log line, so the command's own message must be the
     * last thing logged. If the command logs nothing, an older line comes back and the assertion
     * fails with a misleading value.
     */
    private String run(CraftServer server, String line) {
        server.dispatchCommand(server.getConsoleSender(), line);
        return server.getLog().get(server.getLog().size() - 1);
    }

    @Test
    void startWritesTheConfigAndRegistersTheCommand() throws Exception {
        CraftServer server = TestServer.start(folder);
        assertTrue(Files.exists(folder.resolve("plugins/TCE/config.yml")));
        // Both a bare "tce" and an unknown subcommand must give the general usage line.
        assertEquals("§cUsage: /tce <give|reload>", run(server, "tce"));
        assertEquals("§cUsage: /tce <give|reload>", run(server, "tce foo"));
    }

    @Test
    void giveTaggedEggsAndRefuseBadArguments() throws Exception {
        CraftServer server = TestServer.start(folder);
        CraftPlayer steve = server.join("Steve");
        // With no type word, the egg type defaults to normal, so the amount may directly follow
        // the player.
        assertEquals("§aGave 3 creeper egg(s) to Steve.", run(server, "tce give Steve 3"));
        assertEquals("§aGave 2 creeper egg(s) to Steve.", run(server, "tce give Steve charged 2"));
        // A non-numeric amount and an unknown type word both fall back to the give usage line and
        // hand out nothing.
        assertEquals("§cUsage: /tce give <player> [normal|charged] <amount>", run(server, "tce give Steve x"));
        assertEquals("§cUsage: /tce give <player> [normal|charged] <amount>", run(server, "tce give Steve big 1"));
        assertEquals("§cThat player is not online.", run(server, "tce give Nobody 3"));

        // The normal and charged eggs take separate slots because their names and TceType tags
        // differ, so they do not stack. Slot 2 stays empty, which shows that the refused commands
        // added nothing.
        ItemStack normal = steve.getInventory().getItem(0);
        ItemStack charged = steve.getInventory().getItem(1);
        assertEquals(3, normal.getAmount());
        assertEquals(2, charged.getAmount());
        assertEquals(null, steve.getInventory().getItem(2));
        assertEquals("§2Creeper Egg", normal.getItemMeta().getDisplayName());
        assertEquals("§bCharged Creeper Egg", charged.getItemMeta().getDisplayName());
        for (ItemStack egg : new ItemStack[] {normal, charged})
            assertTrue(LegacyNBT.getBoolean(LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(egg)), "Tce"));
        // Both eggs were checked for the Tce flag above, but only the charged one for its TceType
        // string.
        assertEquals("charged", LegacyNBT.getString(LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(charged)), "TceType"));
    }

    @Test
    void giveToAFullInventoryDropsOnlyTheRest() throws Exception {
        CraftServer server = TestServer.start(folder);
        CraftPlayer steve = server.join("Steve");
        // Worked numbers: 36 slots times a stack size of 64 gives 2304 held, and 2400 - 2304
        // leaves 96 to drop. Every slot is read without a null check, so all 36 must be full.
        run(server, "tce give Steve 2400");
        int held = 0;
        for (int slot = 0; slot < 36; slot++)
            held += steve.getInventory().getItem(slot).getAmount();
        assertEquals(2304, held);
        List<Integer> dropped = server.getWorld().getEntities().stream().filter(e -> e instanceof Item).map(e -> ((Item) e).getItemStack().getAmount()).collect(Collectors.toList());
        // The overflow must come out as one item entity of 96, not split into stacks of 64 and 32.
        assertEquals(Arrays.asList(96), dropped);
    }

    @Test
    void playersNeedThePermissionsToGiveAndReload() throws Exception {
        CraftServer server = TestServer.start(folder);
        CraftPlayer steve = server.join("Steve");
        server.dispatchCommand(steve, "tce give Steve 1");
        server.dispatchCommand(steve, "tce reload");
        // Steve lacks both permissions, so each command gets the same refusal. Slot 0 stays null,
        // which proves the give was not carried out.
        assertEquals(Arrays.asList("§cYou do not have permission to use this command.", "§cYou do not have permission to use this command."),
                steve.getMessages());
        assertEquals(null, steve.getInventory().getItem(0));
    }

    @Test
    void reloadReadsTheEditedFile() throws Exception {
        CraftServer server = TestServer.start(folder);
        Path config = folder.resolve("plugins/TCE/config.yml");
        List<String> lines = Files.readAllLines(config, StandardCharsets.UTF_8);
        // The edit only works if the saved config holds this exact quoted usage line. Otherwise
        // nothing is replaced and the last assertion fails.
        lines.replaceAll(line -> line.replace("'&cUsage: /tce <give|reload>'", "'&eEdited usage'"));
        Files.write(config, lines, StandardCharsets.UTF_8);
        assertEquals("§aTCE config reloaded.", run(server, "tce reload"));
        assertEquals("§eEdited usage", run(server, "tce"));
    }

    @Test
    void tabCompletion() throws Exception {
        CraftServer server = TestServer.start(folder);
        server.join("Steve");
        // Each argument position gets its own suggestions: subcommands, then online players, then
        // egg types, then amounts.
        assertEquals(Arrays.asList("give", "reload"), server.tabComplete(server.getConsoleSender(), "tce "));
        assertEquals(Arrays.asList("Steve"), server.tabComplete(server.getConsoleSender(), "tce give "));
        assertEquals(Arrays.asList("normal", "charged"), server.tabComplete(server.getConsoleSender(), "tce give Steve "));
        // Only the number of amount suggestions and the last one are checked: 64 entries, ending
        // in "64".
        assertEquals(64, server.tabComplete(server.getConsoleSender(), "tce give Steve normal ").size());
        assertEquals("64", server.tabComplete(server.getConsoleSender(), "tce give Steve normal ").get(63));
    }
}

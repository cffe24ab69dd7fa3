/*
 * Checks, for two Bukkit version strings, that dropping a TCE egg only drops it. The stack falls
 * from 3 to 2, and over 200 ticks the dropped item lands with no creeper and no explosion line in
 * the log. The egg left in hand can still be thrown by a left click.
 */
package dev.sylavo.throwablecreepereggs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class DropTest {
    @TempDir
    Path folder;

    @ParameterizedTest
    @ValueSource(strings = { "1.16.5-R0.1-SNAPSHOT", "1.19.1-R0.1-SNAPSHOT" })
    void droppingAnEggDoesNotThrowOne(String version) throws Exception {
        CraftServer server = TestServer.start(folder);
        // The version is set after the plug-in is already enabled, on the same running server.
        server.setBukkitVersion(version);
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 3);
        server.drop(steve);
        assertEquals(2, steve.getInventory().getItem(0).getAmount());
        // 200 ticks is well past the 60 ticks after which a thrown egg gets its creeper.
        TestServer.ticks(server, 200);
        Item dropped = null;
        for (Entity entity : server.getWorld().getEntities()) {
            assertFalse(entity instanceof Creeper);
            if (entity instanceof Item)
                dropped = (Item) entity;
        }
        assertNotNull(dropped);
        assertTrue(dropped.isOnGround());
        assertTrue(server.getLog().stream().noneMatch(line -> line.startsWith("Explosion")));

        // True means a left click; it must still throw, leaving one egg in the slot.
        server.click(steve, true);
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        assertNotNull(TestServer.thrownEgg(server));
    }
}

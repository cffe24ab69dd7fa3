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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DropTest {
    @TempDir
    Path folder;

    @Test
    void droppingAnEggDoesNotThrowOne() throws Exception {
        CraftServer server = TestServer.start(folder);
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 3);
        server.drop(steve);
        assertEquals(2, steve.getInventory().getItem(0).getAmount());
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

        server.click(steve, true);
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        assertNotNull(TestServer.thrownEgg(server));
    }
}

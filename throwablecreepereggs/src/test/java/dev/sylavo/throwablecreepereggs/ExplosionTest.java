/*
 * Tests the blast of a thrown TCE egg and the listeners around it, each on a fresh server in a
 * temporary folder. Most tests follow one path: they set config keys through TestServer.config,
 * throw with land, which ticks until the egg lies on the ground, and run blast. They then read the
 * world's blocks and entities, the server log or CoreProtect's logged list. Other tests fire a
 * Bukkit event directly through cancelled and check whether the plug-in's listeners leave it
 * cancelled. Every test calls start first, which sets server and world and can load named plug-ins
 * before TCE.
 */
package dev.sylavo.throwablecreepereggs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.bgsoftware.wildstacker.api.events.EntityStackEvent;
import com.bgsoftware.wildstacker.api.events.ItemStackEvent;

import dev.sylavo.throwablecreepereggs.compatibility.CoreProtectLogging;
import dev.sylavo.throwablecreepereggs.util.LegacyNBT;
import dev.sylavo.throwablecreepereggs.util.LegacyNMS;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.coreprotect.CoreProtect;
import net.coreprotect.listener.RenamedExplodeListener;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityTargetEvent.TargetReason;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** What a TCE explosion does: blocks, a cancelled blast, damage, deaths, mob drops, hoppers, CoreProtect, WildStacker, stop. */
class ExplosionTest {
    /**
     * JUnit gives each test a fresh empty folder, used as the server's root.
     */
    @TempDir
    Path folder;
    /**
     * Set by start; helpers below assume start has run.
     */
    CraftServer server;
    CraftWorld world;

    /**
     * Names such as "CoreProtect" or "WildStacker" load those plug-ins before TCE; with no names
     * only TCE is loaded.
     */
    private void start(String... standIns) throws Exception {
        server = TestServer.start(folder, standIns);
        world = server.getWorld();
    }

    /** The thrower's left click; returns where the thrown egg lies once it has landed (the blast comes there later). */
    private Location land(CraftPlayer thrower) {
        server.click(thrower, true);
        Item egg = TestServer.thrownEgg(server);
        // Gives the egg up to 60 ticks to fall; the assert after the loop fails the test rather
        // than taking a spot in the air as the blast point.
        for (int i = 0; i < 60 && !egg.isOnGround(); i++)
            server.tick();
        assertTrue(egg.isOnGround());
        return egg.getLocation();
    }

    /**
     * Gives a new player named Alex one egg of the type and throws it; tests rely on the thrower
     * being Alex, as in the death message and the CoreProtect user #tce-Alex.
     */
    private Location land(String type) {
        return land(TestServer.playerWithEggs(server, "Alex", type, 1));
    }

    /** Long enough for the creeper to come (60 ticks after the throw) and blow up on the landed egg. */
    private void blast() {
        // Counted from the landing, not the throw, so 80 ticks covers the 60-tick creeper delay
        // whatever the flight time was.
        TestServer.ticks(server, 80);
    }

    /** With the fuse animation the creeper rides the egg at once: Alex's TCE creeper, before it blows up. */
    private Creeper tceCreeper() {
        // The fuse animation spawns the creeper on the click itself, so no ticks are needed.
        // Callers spawn plain creepers only after this, so the one found here is the TCE one.
        TestServer.config("options.use-creeper-fuse-animation", true);
        server.click(TestServer.playerWithEggs(server, "Alex", "normal", 1), true);
        Creeper creeper = all(Creeper.class).get(0);
        assertTrue(creeper.hasMetadata("Tce"));
        return creeper;
    }

    /**
     * Spawned by the world rather than from an egg, so it has no TCE metadata and serves as the
     * control case; different z values keep two of them apart.
     */
    private Creeper plainCreeper(double z) {
        return (Creeper) world.spawnEntity(new Location(world, 0.5, 64, z), EntityType.CREEPER);
    }

    /**
     * Gives the block offset from l by dx on x and dy on y, with z unchanged. For example, at(l,
     * 0, -1) is the block under the landed egg, and at(l, 1, 0) is the one beside it where tests
     * place a marker block.
     */
    private Material at(Location l, int dx, int dy) {
        return world.getType(l.getBlockX() + dx, l.getBlockY() + dy, l.getBlockZ());
    }

    /**
     * A list of every entity of that type in the test world, already cast; it is empty if there is
     * none.
     */
    private <T> List<T> all(Class<T> type) {
        return world.getEntities().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /**
     * Fires the event through the plug-in manager so every registered listener, TCE's included,
     * sees it, then reports whether it ended cancelled.
     */
    private <E extends Event & Cancellable> boolean cancelled(E event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    /** The N of the one "Explosion at ...: N blocks broken" line. */
    private int broken() {
        // The first matching line wins. The greedy regex keeps the digits after the last ": ", so
        // "Explosion at X: 12 blocks broken" gives 12.
        for (String line : server.getLog())
            if (line.startsWith("Explosion at ") && line.endsWith(" blocks broken"))
                return Integer.parseInt(line.replaceAll(".*: (\\d+) blocks broken", "$1"));
        // fail always throws; the return only lets the method end with it.
        return fail("no explosion in " + server.getLog());
    }

    /**
     * Asserts first that the stack is a TCE egg, then reads its TceType tag from the item's NBT,
     * such as "normal" or "charged".
     */
    private static String tceType(ItemStack stack) {
        assertTrue(TCEApi.itemIsUniqueEgg(stack), stack.toString());
        return LegacyNBT.getString(LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(stack)), "TceType");
    }

    // 1. Blocks

    @ParameterizedTest(name = "destroys-blocks {0}, include-spawners {1}")
    @CsvSource({"false, false, SPAWNER, GRASS_BLOCK", "false, true, AIR, GRASS_BLOCK", "true, false, SPAWNER, AIR", "true, true, AIR, AIR"})
    void spawnerRule(boolean destroys, boolean spawners, Material spawnerAfter, Material groundAfter) throws Exception {
        // Each row gives the two options, then the spawner beside the egg and the grass under it
        // after the blast. With destroys false and spawners true, the spawner goes but the ground
        // stays, so include-spawners acts apart from destroys-blocks.
        start();
        TestServer.config("options.explosion-destroys-blocks", destroys);
        TestServer.config("options.include-spawners-in-explosion", spawners);
        Location l = land("normal");
        // Placed after the egg has landed, one block along +x from it, inside the blast.
        world.setType(l.getBlockX() + 1, l.getBlockY(), l.getBlockZ(), Material.SPAWNER);
        blast();
        assertEquals(spawnerAfter, at(l, 1, 0));
        assertEquals(groundAfter, at(l, 0, -1));
    }

    @ParameterizedTest(name = "filter-type {0}")
    @CsvSource({"include, AIR, GRASS_BLOCK", "exclude, OBSIDIAN, AIR"})
    void blockFilter(String type, Material listedAfter, Material otherAfter) throws Exception {
        // In include mode only the listed obsidian breaks and the grass stays. In exclude mode the
        // obsidian is spared and the grass under the egg breaks.
        start();
        TestServer.config("block-explode-filter.enabled", true);
        TestServer.config("block-explode-filter.filter-type", type);
        TestServer.config("block-explode-filter.filtered-blocks", Arrays.asList("obsidian"));
        Location l = land("normal");
        world.setType(l.getBlockX() + 1, l.getBlockY(), l.getBlockZ(), Material.OBSIDIAN);
        blast();
        assertEquals(listedAfter, at(l, 1, 0));
        assertEquals(otherAfter, at(l, 0, -1));
    }

    @Test
    void cobwebExcludeSparesCobwebs() throws Exception {
        // With EXCLUDE the web beside the egg survives while the grass under it still breaks, so
        // the rule touches cobwebs only.
        start();
        TestServer.config("cobweb-interaction-type", "EXCLUDE");
        Location l = land("normal");
        world.setType(l.getBlockX() + 1, l.getBlockY(), l.getBlockZ(), Material.COBWEB);
        blast();
        assertEquals(Material.COBWEB, at(l, 1, 0));
        assertEquals(Material.AIR, at(l, 0, -1));
    }

    // 2. A cancelled blast

    /** Another plug-in that cancels every explosion. */
    private void cancelExplosions() {
        // Registered with TCE's own plug-in as owner; it cancels TCE and plain blasts alike.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void cancel(EntityExplodeEvent e) {
                e.setCancelled(true);
            }
        }, Core.get());
    }

    @Test
    void cancelledBlastGivesTheEggBackWhereTheCreeperStood() throws Exception {
        start();
        cancelExplosions();
        // A charged egg, so the item given back can be checked to keep its type.
        Location l = land("charged");
        blast();
        // The expected line embeds the Location's toString, so the cancelled blast must sit at
        // exactly the landed point. The returned single item must lie there within 1e-9, no
        // creeper is left, and the ground is intact.
        assertTrue(server.getLog().contains("Explosion at " + l + " was cancelled"));
        assertTrue(all(Creeper.class).isEmpty());
        List<Item> items = all(Item.class);
        assertEquals(1, items.size());
        assertEquals(0, items.get(0).getLocation().distance(l), 1e-9);
        assertEquals(1, items.get(0).getItemStack().getAmount());
        assertEquals("charged", tceType(items.get(0).getItemStack()));
        assertEquals(Material.GRASS_BLOCK, at(l, 0, -1));
    }

    // 3. Damage

    @Test
    void noDamageWhenExplosionDamagesEntitiesIsOff() throws Exception {
        start();
        TestServer.config("options.explosion-damages-entities", false);
        Location l = land("normal");
        CraftPlayer steve = server.join("Steve");
        steve.teleport(l.clone().add(4, 0, 0)); // not a deadly spot: a death would refill the health
        blast();
        // A positive count of broken blocks proves the blast happened, so the full 20 health comes
        // from the option and not from a missed explosion.
        assertTrue(broken() > 0);
        assertEquals(20, steve.getHealth());
        // The log also has no line about Steve, such as a death message.
        assertTrue(server.getLog().stream().noneMatch(line -> line.startsWith("Steve ")));
    }

    @Test
    void damagePercentageScalesTheDamage() throws Exception {
        start();
        // Blocks are kept so the ground is the same for both throws, and the cooldown is off so
        // Alex can throw twice in a row.
        TestServer.config("options.explosion-destroys-blocks", false);
        TestServer.config("options.use-throwing-cooldown", false);
        CraftPlayer alex = TestServer.playerWithEggs(server, "Alex", "normal", 2);
        CraftPlayer steve = server.join("Steve");
        double[] loss = new double[2];
        for (int run = 0; run < 2; run++) {
            TestServer.config("options.explosion-damage-percentage", run == 0 ? 100 : 50);
            // Steve stands 4 blocks along x from each landing spot, the same offset both times, so
            // only the percentage changes.
            steve.teleport(land(alex).add(4, 0, 0));
            double before = steve.getHealth();
            blast();
            loss[run] = before - steve.getHealth();
        }
        assertTrue(loss[0] > 0);
        // Half the percentage must give exactly half the loss within 1e-9: if 100 costs L health,
        // 50 costs L/2.
        assertEquals(loss[0] / 2, loss[1], 1e-9);
    }

    @Test
    void tceCreeperTakesNoHitsAndTargetsNobody() throws Exception {
        start();
        // Both creepers take the same 5 damage from the same player. The TCE creeper keeps its 20
        // health while the plain one drops to 15, and only the TCE creeper's targeting event is
        // cancelled.
        Creeper tce = tceCreeper();
        Creeper plain = plainCreeper(10.5);
        CraftPlayer steve = server.join("Steve");
        tce.damage(5, steve);
        plain.damage(5, steve);
        assertEquals(20, tce.getHealth());
        assertEquals(15, plain.getHealth());
        assertTrue(cancelled(new EntityTargetLivingEntityEvent(tce, steve, TargetReason.CLOSEST_PLAYER)));
        assertFalse(cancelled(new EntityTargetLivingEntityEvent(plain, steve, TargetReason.CLOSEST_PLAYER)));
    }

    // 4. Death

    @Test
    void deathMessageNamesTheThrower() throws Exception {
        start();
        Location l = land("normal");
        CraftPlayer steve = server.join("Steve");
        // One block beside the egg, close enough for the blast to kill Steve; the log must then
        // name Alex, the thrower, as owner of the creeper.
        steve.teleport(l.clone().add(1, 0, 0));
        blast();
        assertTrue(server.getLog().contains("Steve was blown up by Alex's Creeper "), server.getLog().toString());
    }

    // 5. Mob drops

    @ParameterizedTest(name = "enabled {0}, chance {1}, {2} killed, looting {3}: {4} egg(s)")
    @CsvSource({"true, 101, ZOMBIE, 0, 1", "true, -1, ZOMBIE, 0, 0", "false, 101, ZOMBIE, 0, 0", "true, 101, PLAYER, 0, 0", "true, -1, ZOMBIE, 3, 1"})
    void killsDropEggsByChance(boolean enabled, double chance, EntityType victim, int looting, int eggs) throws Exception {
        // Each row gives the enabled flag, the zombie drop chance, the victim, the looting level
        // and the eggs expected. A chance of 101 drops and -1 does not. The last row shows that
        // looting 3 with a multiplier of 1000 turns a chance of -1 into a drop. A player victim
        // gives none, and so does a disabled drop.
        start();
        TestServer.config("drop-configuration.enabled", enabled);
        TestServer.config("drop-configuration.drop-chances.zombie", chance);
        TestServer.config("drop-configuration.looting-multiplier", 1000);
        CraftPlayer steve = server.join("Steve");
        if (looting > 0) {
            ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
            ItemMeta meta = sword.getItemMeta();
            meta.addEnchant(Enchantment.LOOT_BONUS_MOBS, looting, true);
            sword.setItemMeta(meta);
            steve.setItemInHand(sword);
        }
        Location spot = new Location(world, 5.5, 64, 5.5);
        // Bob joins as the player victim, and other victims are spawned; either way the victim is
        // moved to spot so the drop location can be checked.
        LivingEntity dead = victim == EntityType.PLAYER ? server.join("Bob") : (LivingEntity) world.spawnEntity(spot, victim);
        dead.teleport(spot);
        // 100 damage kills at once, with Steve as the damager holding the looting sword when there
        // is one.
        dead.damage(100, steve);
        // Every egg dropped must lie exactly at the victim's spot, one to a stack, of type normal.
        List<Item> items = all(Item.class);
        assertEquals(eggs, items.size());
        for (Item item : items) {
            assertEquals(0, item.getLocation().distance(spot), 1e-9);
            assertEquals(1, item.getItemStack().getAmount());
            assertEquals("normal", tceType(item.getItemStack()));
        }
    }

    @Test
    void dropChanceOfHundredAlwaysDrops() throws Exception {
        // 1000 zombies killed on one spot with a chance of exactly 100 must give 1000 items, so
        // not one roll may miss at that value.
        start();
        TestServer.config("drop-configuration.enabled", true);
        TestServer.config("drop-configuration.drop-chances.zombie", 100);
        CraftPlayer steve = server.join("Steve");
        for (int i = 0; i < 1000; i++)
            ((LivingEntity) world.spawnEntity(new Location(world, 5.5, 64, 5.5), EntityType.ZOMBIE)).damage(100, steve);
        assertEquals(1000, all(Item.class).size());
    }

    // 6. Hoppers and dispensers

    @Test
    void hoppersLeaveOnlyThrownEggs() throws Exception {
        // Only the pickup of the thrown egg is cancelled; an egg item dropped into the world
        // without a throw can still be picked up.
        start();
        server.click(TestServer.playerWithEggs(server, "Alex", "normal", 1), true);
        Item thrown = TestServer.thrownEgg(server);
        Item unthrown = world.dropItem(new Location(world, 3.5, 64, 3.5), TCEApi.getUniqueEggItem(1, "normal"));
        CraftPlayer steve = server.join("Steve");
        assertTrue(cancelled(new InventoryPickupItemEvent(steve.getInventory(), thrown)));
        assertFalse(cancelled(new InventoryPickupItemEvent(steve.getInventory(), unthrown)));
    }

    @Test
    void dispensersKeepTceEggs() throws Exception {
        // The dispense of a TCE egg is cancelled, while a plain creeper spawn egg still dispenses.
        start();
        world.setType(2, 64, 2, Material.DISPENSER);
        Block dispenser = world.getBlockAt(2, 64, 2);
        assertTrue(cancelled(new BlockDispenseEvent(dispenser, TCEApi.getUniqueEggItem(1, "normal"), new Vector())));
        assertFalse(cancelled(new BlockDispenseEvent(dispenser, new ItemStack(Material.CREEPER_SPAWN_EGG), new Vector())));
    }

    // 7. CoreProtect

    @Test
    void coreProtectListenerIsTakenOverAndStillLogsPlainCreepers() throws Exception {
        // With CoreProtect loaded first, no listener whose class is under net.coreprotect.listener
        // is left on EntityExplodeEvent. A plain creeper's blast must still reach CoreProtect's
        // log as #creeper.
        start("CoreProtect");
        assertTrue(Core.get().isFoundCoreProtect());
        for (RegisteredListener registered : EntityExplodeEvent.getHandlerList().getRegisteredListeners())
            assertFalse(registered.getListener().getClass().getName().startsWith("net.coreprotect.listener."));
        Creeper plain = plainCreeper(10.5);
        world.explode(plain.getLocation(), 3, plain);
        assertLogged("#creeper");
    }

    @Test
    void coreProtectListenerWithAnotherHandlerNameStaysRegistered() throws Exception {
        start();
        // Registered by hand, with CoreProtectLogging built after it; this listener must still see
        // the plain blast exactly once.
        RenamedExplodeListener other = new RenamedExplodeListener();
        server.getPluginManager().registerEvents(other, Core.get());
        new CoreProtectLogging();
        Creeper plain = plainCreeper(10.5);
        world.explode(plain.getLocation(), 3, plain);
        assertEquals(1, other.explosions);
    }

    @Test
    void cancelledPlainBlastIsNotLogged() throws Exception {
        // With CoreProtect loaded and every blast cancelled, a plain creeper's blast logs only the
        // cancellation, and CoreProtect's list stays empty.
        start("CoreProtect");
        cancelExplosions();
        Creeper plain = plainCreeper(10.5);
        world.explode(plain.getLocation(), 3, plain);
        assertTrue(server.getLog().contains("Explosion at " + plain.getLocation() + " was cancelled"));
        assertTrue(CoreProtect.getInstance().getAPI().getLogged().isEmpty());
    }

    @ParameterizedTest(name = "compatibility {0}: logged as {1}")
    @CsvSource({"true, #tce-Alex", "false, #creeper"})
    void tceBlastIsLoggedPerBlock(boolean compatibility, String user) throws Exception {
        // With the option on, blocks are logged under #tce- plus the thrower's name; with it off,
        // under #creeper as for any creeper.
        start("CoreProtect");
        TestServer.config("compatibility.coreprotect.enabled", compatibility);
        land("normal");
        blast();
        assertLogged(user);
    }

    /** Each broken block logged once, under user, at a place that is air now. */
    private void assertLogged(String user) {
        List<String> logged = CoreProtect.getInstance().getAPI().getLogged();
        // broken() is read again for each check; a zero count would make the size checks pass
        // without a blast, so it is ruled out first.
        assertTrue(broken() > 0);
        assertEquals(broken(), logged.size(), logged.toString());
        // The distinct count equal to the size means no block is logged twice.
        assertEquals(broken(), logged.stream().distinct().count());
        for (String line : logged) {
            assertTrue(line.startsWith(user + " removed "), line);
            // The last three space-separated fields are taken as x, y and z, so a line ending "...
            // 1 63 25" is checked at x 1, y 63, z 25.
            String[] p = line.split(" ");
            int n = p.length;
            assertEquals(Material.AIR, world.getType(Integer.parseInt(p[n - 3]), Integer.parseInt(p[n - 2]), Integer.parseInt(p[n - 1])), line);
        }
    }

    // 8. WildStacker

    @Test
    void stackerLeavesTceCreepersApart() throws Exception {
        // The events are built from suppliers of the two entities. Two plain creepers may stack,
        // but any pair with the TCE creeper is cancelled.
        start("WildStacker");
        Creeper tce = tceCreeper();
        Creeper plain = plainCreeper(10.5);
        Creeper other = plainCreeper(12.5);
        assertFalse(cancelled(new EntityStackEvent(() -> plain, () -> other)));
        assertTrue(cancelled(new EntityStackEvent(() -> plain, () -> tce)));
    }

    @Test
    void stackerLeavesThrownEggsApart() throws Exception {
        start("WildStacker");
        server.click(TestServer.playerWithEggs(server, "Alex", "normal", 1), true);
        // The thrown egg's stack paired with itself is refused, while plain snowballs still stack.
        ItemStack thrown = TestServer.thrownEgg(server).getItemStack();
        ItemStack plain = new ItemStack(Material.SNOWBALL, 3);
        assertTrue(cancelled(new ItemStackEvent(() -> thrown, () -> thrown)));
        assertFalse(cancelled(new ItemStackEvent(() -> plain, () -> plain)));
    }

    // 9. Stop

    @Test
    void stopRemovesTceEntitiesAndLeavesTheRest() throws Exception {
        // The unthrown TCE egg item is among the entities that must stay; only the creeper and
        // item carrying TCE metadata go.
        start();
        Creeper tce = tceCreeper();
        Item thrown = TestServer.thrownEgg(server);
        plainCreeper(10.5);
        world.spawnEntity(new Location(world, 5.5, 64, 5.5), EntityType.ZOMBIE);
        world.dropItem(new Location(world, 3.5, 64, 3.5), TCEApi.getUniqueEggItem(1, "normal"));
        List<Entity> others = world.getEntities();
        others.removeAll(Arrays.asList(tce, thrown));
        // Four entities remain besides the TCE creeper and the thrown egg; after stop the world
        // must list exactly these, and neither TCE entity may still be valid.
        assertEquals(4, others.size());
        server.stop();
        assertEquals(others, world.getEntities());
        assertFalse(tce.isValid() || thrown.isValid());
    }
}

/*
 * Tests throwing TCE eggs, on a fresh server started before each test. A typical test gives a
 * player eggs by the console command and clicks as that player, true for left and false for right.
 * It then ticks the server and checks the thrown egg item, the creeper found by creeper(), the
 * metadata both carry, the log lines and the world's blocks. Further tests cover cooldown
 * messages, permissions, which materials are accepted, cobweb modes and the TCEApi calls that
 * build eggs, name throwers and manage cooldowns.
 */
package dev.sylavo.throwablecreepereggs;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import dev.sylavo.throwablecreepereggs.cooldown.Cooldowns;
import dev.sylavo.throwablecreepereggs.protection.CobwebTicking;
import dev.sylavo.throwablecreepereggs.util.LegacyNBT;
import dev.sylavo.throwablecreepereggs.util.LegacyNMS;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftCreeper;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Issue "Throwing an egg": left click throws a TCE egg that turns into an exploding creeper. */
class ThrowTest {
    /**
     * JUnit gives each test a fresh empty folder for the server.
     */
    @TempDir
    Path folder;
    CraftServer server;

    /**
     * Runs before every test, so config set in one test never carries over to the next.
     */
    @BeforeEach
    void start() throws Exception {
        server = TestServer.start(folder);
    }

    /**
     * The first CraftCreeper among the world's entities, or null. Tests that use it throw one egg
     * at a time.
     */
    private CraftCreeper creeper() {
        for (Entity entity : server.getWorld().getEntities())
            if (entity instanceof CraftCreeper)
                return (CraftCreeper) entity;
        return null;
    }

    /**
     * Every log line with the given prefix, in log order; counts of these lines detect sounds,
     * explosions and cancelled clicks.
     */
    private List<String> lines(String start) {
        return server.getLog().stream().filter(line -> line.startsWith(start)).collect(Collectors.toList());
    }

    private void tick(int n) {
        TestServer.ticks(server, n);
    }

    /**
     * The first metadata value under key, as a string; it throws if the entity has none, so use it
     * only where the key must exist.
     */
    private static String meta(Entity entity, String key) {
        return entity.getMetadata(key).get(0).asString();
    }

    /** The seconds named by the last cooldown message. */
    private static double waitSeconds(CraftPlayer player) {
        // Matches the whole last message, red colour code included, and takes the one-decimal
        // number, so "§cWait 2.9s before throwing another egg." gives 2.9. It fails if the last
        // message is anything else.
        List<String> messages = player.getMessages();
        Matcher m = Pattern.compile("\u00a7cWait (\\d+\\.\\d)s before throwing another egg\\.").matcher(messages.get(messages.size() - 1));
        assertTrue(m.matches(), messages.toString());
        return Double.parseDouble(m.group(1));
    }

    @Test
    void leftClickThrowsAnEggThatBecomesACreeperAndExplodesOnLanding() throws Exception {
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 2);
        server.click(steve, true);
        // Two eggs were given, and the throw uses one.
        assertEquals(1, steve.getInventory().getItem(0).getAmount());

        Item egg = TestServer.thrownEgg(server);
        assertNotNull(egg);
        // The flying item carries tceThrown in its NBT, plus the thrower's name and UUID as
        // metadata.
        assertTrue(LegacyNBT.getBoolean(LegacyNMS.getNBT(LegacyNMS.getItemStackNMS(egg.getItemStack())), "tceThrown"));
        assertEquals("Steve", meta(egg, "ThrownByName"));
        assertEquals(steve.getUniqueId().toString(), meta(egg, "ThrownByUUID"));
        // The pickup delay is over 72000 ticks, an hour at 20 ticks a second.
        assertTrue(egg.getPickupDelay() > 20 * 60 * 60, "more than an hour");

        // The creeper appears on exactly the 60th tick, with none after 59. It rides the egg and
        // carries the thrower, the type and the egg's UUID, and one primed sound is played.
        tick(59);
        assertNull(creeper());
        tick(1);
        CraftCreeper creeper = creeper();
        assertNotNull(creeper);
        assertSame(egg, creeper.getVehicle());
        assertTrue(creeper.hasMetadata("Tce"));
        assertEquals("Steve", meta(creeper, "ThrownByName"));
        assertEquals(steve.getUniqueId().toString(), meta(creeper, "ThrownByUUID"));
        assertEquals("normal", meta(creeper, "TceType"));
        assertEquals(egg.getUniqueId().toString(), meta(creeper, "eggUUID"));
        assertEquals(1, lines("Sound ENTITY_CREEPER_PRIMED at ").size());
        assertTrue(egg.isOnGround());
        Location landed = egg.getLocation();
        // A landing beyond z 20 shows the egg really flew before coming down.
        assertTrue(landed.getZ() > 20, landed.toString());

        // 40 more ticks bring exactly one explosion, placed at the exact landing Location.
        tick(40);
        List<String> explosions = lines("Explosion at ");
        assertEquals(1, explosions.size());
        assertTrue(explosions.get(0).startsWith("Explosion at " + landed + ": "), explosions.toString());
        CraftWorld world = server.getWorld();
        // Blocks at y 63, at y 61 and two along x at y 63 are air, while y 60 in the egg's column
        // is still dirt; egg and creeper are both gone.
        int x = landed.getBlockX(), z = landed.getBlockZ();
        assertEquals(Material.AIR, world.getType(x, 63, z));
        assertEquals(Material.AIR, world.getType(x, 61, z));
        assertEquals(Material.AIR, world.getType(x + 2, 63, z));
        assertEquals(Material.DIRT, world.getType(x, 60, z), "beyond the radius of 3");
        assertNull(TestServer.thrownEgg(server));
        assertNull(creeper());
    }

    @Test
    void explodeInMidAirBlowsUpThreeTicksAfterTheCreeperWhereTheEggIs() throws Exception {
        // time-to-explode 1 makes the creeper appear by tick 20 rather than 60.
        TestServer.config("options.explode-in-mid-air", true);
        TestServer.config("options.time-to-explode", 1);
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 1);
        server.click(steve, true);
        Item egg = TestServer.thrownEgg(server);
        tick(20);
        assertNotNull(creeper());
        // Two ticks after the creeper there is still no blast and the egg is still above y 65; the
        // third tick brings one blast at exactly the place read before it.
        tick(2);
        assertTrue(lines("Explosion at ").isEmpty());
        assertFalse(egg.isOnGround());
        Location flying = egg.getLocation();
        assertTrue(flying.getY() > 65, flying.toString());

        tick(1);
        List<String> explosions = lines("Explosion at ");
        assertEquals(1, explosions.size());
        assertTrue(explosions.get(0).startsWith("Explosion at " + flying + ": "), explosions.toString());
        assertNull(TestServer.thrownEgg(server));
        assertNull(creeper());
    }

    /** An egg removed in flight, as another plug-in may do, can never land: its creeper explodes all the same. */
    @Test
    void creeperOfAnEggRemovedInFlightStillExplodes() throws Exception {
        // With a delay of 1, the egg is removed in the air at tick 21. Within 10 more ticks
        // exactly one explosion is logged and the creeper is gone.
        TestServer.config("options.time-to-explode", 1);
        server.click(TestServer.playerWithEggs(server, "Steve", "normal", 1), true);
        Item egg = TestServer.thrownEgg(server);
        tick(21);
        assertFalse(egg.isOnGround());
        egg.remove();
        tick(10);
        assertEquals(1, lines("Explosion at ").size());
        assertNull(creeper());
    }

    /** The charged creeper is powered and gets half the charged radius, cut to a whole number. */
    @ParameterizedTest
    @CsvSource({ "6, 3", "7, 3", "10, 5" })
    void chargedEggGivesAPoweredCreeperWithHalfTheChargedRadius(int chargedRadius, int radius) throws Exception {
        // Each row gives the configured charged radius and the creeper's expected radius. Halving
        // cuts down, so 7 gives 3 rather than 3.5 or 4, and 10 gives 5.
        TestServer.config("creeper-egg-charged.explosion-radius", chargedRadius);
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "charged", 1);
        server.click(steve, true);
        // The only charged egg was used, so slot 0 is empty.
        assertNull(steve.getInventory().getItem(0));
        tick(60);
        CraftCreeper creeper = creeper();
        assertTrue(creeper.isPowered());
        // The radius is read from the server creeper behind the Bukkit one.
        assertEquals(radius, creeper.getHandle().explosionRadius);
        assertEquals("charged", meta(creeper, "TceType"));
    }

    @Test
    void fuseAnimationPowersAChargedCreeper() throws Exception {
        // With the fuse animation the creeper exists right after the click and is already powered.
        TestServer.config("options.use-creeper-fuse-animation", true);
        server.click(TestServer.playerWithEggs(server, "Steve", "charged", 1), true);
        assertTrue(creeper().isPowered());
    }

    /** One roll per throw: a chance of 50 powers about half of the creepers, a chance of 100 every one. */
    @ParameterizedTest
    @CsvSource({ "50, 140, 260", "100, 400, 400" })
    void randomChargeIsRolledOncePerThrow(int chance, int least, int most) throws Exception {
        // 400 throws by one player with the cooldown off, each from a fresh one-egg stack. At
        // chance 50 the powered count must fall in 140..260 around the expected 200; at 100 all
        // 400 must be powered.
        TestServer.config("randomly-charged.enabled", true);
        TestServer.config("randomly-charged.charged-chance", chance);
        TestServer.config("options.use-throwing-cooldown", false);
        CraftPlayer steve = server.join("Steve");
        for (int i = 0; i < 400; i++) {
            steve.setItemInHand(TCEApi.getUniqueEggItem(1, "normal"));
            server.click(steve, true);
        }
        // All 400 clicks happen before any tick, so 61 ticks lets every creeper spawn.
        tick(61);
        long powered = server.getWorld().getEntities().stream().filter(e -> e instanceof CraftCreeper && ((CraftCreeper) e).isPowered()).count();
        assertTrue(powered >= least && powered <= most, powered + " powered");
    }

    @Test
    void fuseAnimationRidesTheCreeperAtOnceAndExplodesOnItsFuse() throws Exception {
        // The creeper exists right after the click and rides the thrown egg. It explodes on the
        // 60th tick, not the 59th, and is then no longer valid.
        TestServer.config("options.use-creeper-fuse-animation", true);
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 1);
        server.click(steve, true);
        CraftCreeper creeper = creeper();
        assertNotNull(creeper);
        assertSame(TestServer.thrownEgg(server), creeper.getVehicle());
        tick(59);
        assertTrue(lines("Explosion at ").isEmpty());
        tick(1);
        assertEquals(1, lines("Explosion at ").size());
        assertFalse(creeper.isValid());
    }

    @Test
    void secondThrowWithinTheCooldownIsRefused() throws Exception {
        // The second click comes at once, so the message must show more than 2 and at most 3
        // seconds left. The stack stays at 2, the click is logged as cancelled, and one TCE entity
        // exists.
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 3);
        server.click(steve, true);
        server.click(steve, true);
        double left = waitSeconds(steve);
        assertTrue(left > 2 && left <= 3, "seconds left " + left);
        assertEquals(2, steve.getInventory().getItem(0).getAmount());
        assertTrue(server.getLog().contains("Steve's left click was cancelled"));
        assertEquals(1, server.getWorld().getEntities().stream().filter(TCEApi::entityIsTCE).count());
    }

    @Test
    void chargedEggUsesItsOwnCooldown() throws Exception {
        // A normal throw sets only the normal cooldown, so the first charged throw goes at once,
        // leaving 1. The second charged throw is refused with more than 5 and at most 6 seconds
        // left.
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 1);
        server.click(steve, true);
        steve.setItemInHand(TCEApi.getUniqueEggItem(2, "charged"));
        server.click(steve, true);
        assertEquals(1, steve.getInventory().getItem(0).getAmount(), "not blocked by the normal cooldown");
        server.click(steve, true);
        double left = waitSeconds(steve);
        assertTrue(left > 5 && left <= 6, "seconds left " + left);
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
    }

    @Test
    void remainingCooldownTimeReadsTheKeyOfItsType() throws Exception {
        // The charged length is set to 10 while normal keeps its default. Each type reads its own
        // length: normal in (2.5, 3], charged in (9.5, 10].
        TestServer.config("options.throwing-charged-cooldown-in-seconds", 10);
        CraftPlayer steve = server.join("Steve");
        TCEApi.putOnCooldown(steve, Cooldowns.NORMAL);
        TCEApi.putOnCooldown(steve, Cooldowns.CHARGED);
        double normal = TCEApi.getRemainingCooldownTime(steve, Cooldowns.NORMAL);
        double charged = TCEApi.getRemainingCooldownTime(steve, Cooldowns.CHARGED);
        assertTrue(normal > 2.5 && normal <= 3, "normal " + normal);
        assertTrue(charged > 9.5 && charged <= 10, "charged " + charged);
    }

    @Test
    void throwingNeedsPermissionAndIsNotForSpectators() throws Exception {
        // Without tce.throw, Steve gets the red refusal message. Alex in spectator mode has the
        // click cancelled. Neither loses an egg, and no egg is thrown.
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 2);
        steve.setPermission("tce.throw", false);
        server.click(steve, true);
        assertTrue(steve.getMessages().contains("\u00a7cYou do not have permission to throw creeper eggs."));
        CraftPlayer alex = TestServer.playerWithEggs(server, "Alex", "normal", 2);
        alex.setGameMode(GameMode.SPECTATOR);
        server.click(alex, true);
        assertTrue(server.getLog().contains("Alex's left click was cancelled"));
        assertEquals(2, steve.getInventory().getItem(0).getAmount());
        assertEquals(2, alex.getInventory().getItem(0).getAmount());
        assertNull(TestServer.thrownEgg(server));
    }

    @Test
    void rightClickOnABlockIsCancelledUnlessPlacementIsAllowed() throws Exception {
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 1);
        // The first right click is logged as cancelled. With allow-placement-of-egg on, the second
        // is not, so the count stays at 1; no egg is thrown either way.
        server.click(steve, false);
        assertEquals(1, lines("Steve's right click was cancelled").size());
        TestServer.config("options.allow-placement-of-egg", true);
        server.click(steve, false);
        assertEquals(1, lines("Steve's right click was cancelled").size());
        assertNull(TestServer.thrownEgg(server));
    }

    @Test
    void snowballEggIsNotUsedByRightClickButThrownByLeftClick() throws Exception {
        // With material SNOWBALL the given egg is a snowball. A right click is cancelled and
        // throws nothing, while a left click throws it as a TCE egg and uses one.
        TestServer.config("creeper-egg.material", "SNOWBALL");
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 2);
        assertEquals(Material.SNOWBALL, steve.getInventory().getItem(0).getType());
        server.click(steve, false);
        assertTrue(server.getLog().contains("Steve's right click was cancelled"));
        assertNull(TestServer.thrownEgg(server));
        server.click(steve, true);
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        assertEquals(Material.SNOWBALL, TestServer.thrownEgg(server).getItemStack().getType());
    }

    @Test
    void plainCreeperEggIsThrownOnlyWithUseAnyCreeperEgg() throws Exception {
        // A vanilla creeper spawn egg is ignored on a left click until use-any-creeper-egg is on;
        // then it is thrown and one is used.
        CraftPlayer steve = server.join("Steve");
        steve.setItemInHand(new ItemStack(Material.CREEPER_SPAWN_EGG, 2));
        server.click(steve, true);
        assertEquals(2, steve.getInventory().getItem(0).getAmount());
        assertNull(TestServer.thrownEgg(server));
        TestServer.config("options.use-any-creeper-egg", true);
        server.click(steve, true);
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        assertNotNull(TestServer.thrownEgg(server));
    }

    /** Cobweb walls at the given z across the egg's path, x -2..2, y 64..70. */
    private void throwAtCobwebs(String type, int... wallZ) {
        // The mode is set before the walls are built and the egg thrown; with no z given, no walls
        // are built.
        TestServer.config("cobweb-interaction-type", type);
        for (int z : wallZ)
            for (int x = -2; x <= 2; x++)
                for (int y = 64; y <= 70; y++)
                    server.getWorld().setType(x, y, z, Material.COBWEB);
        server.click(TestServer.playerWithEggs(server, "Steve", "normal", 1), true);
    }

    /** With the fuse animation the creeper rides the egg from the throw and goes with it. */
    @ParameterizedTest
    @ValueSource(booleans = { false, true })
    void destroyingCobwebRemovesTheEggAndNoExplosionFollows(boolean fuse) throws Exception {
        // Walls at z 5 and 6. In DESTROY mode the egg is gone within 5 ticks, and over 100 more
        // ticks neither an explosion nor a creeper follows, whether or not the fuse animation is
        // on.
        TestServer.config("options.use-creeper-fuse-animation", fuse);
        throwAtCobwebs("DESTROY", 5, 6);
        Item egg = TestServer.thrownEgg(server);
        tick(5);
        assertFalse(egg.isValid());
        tick(100);
        assertTrue(lines("Explosion at ").isEmpty());
        assertNull(creeper());
    }

    @Test
    void bouncingCobwebStopsTheEggBeforeTheWeb() throws Exception {
        // BOUNCE leaves the egg on the ground short of the first wall at z 5.
        throwAtCobwebs("BOUNCE", 5, 6);
        Item egg = TestServer.thrownEgg(server);
        tick(40);
        assertTrue(egg.isOnGround());
        assertTrue(egg.getLocation().getZ() < 5, egg.getLocation().toString());
    }

    @Test
    void bouncingCobwebSendsAnEggInTheWebBackToWhereItWasThrown() throws Exception {
        // There are no walls; a web put into the egg's block at tick 3 sends the egg, on the next
        // tick, back to its exact start. The Locations are compared as strings, so yaw and pitch
        // count too.
        throwAtCobwebs("BOUNCE");
        Item egg = TestServer.thrownEgg(server);
        Location start = egg.getLocation();
        tick(3);
        egg.getLocation().getBlock().setType(Material.COBWEB);
        tick(1);
        assertEquals(start.toString(), egg.getLocation().toString());
    }

    @Test
    void vanillaCobwebLetsTheEggFlyOnThrough() throws Exception {
        // VANILLA lets the egg pass both walls and land beyond z 20.
        throwAtCobwebs("VANILLA", 5, 6);
        Item egg = TestServer.thrownEgg(server);
        tick(40);
        assertTrue(egg.isOnGround());
        assertTrue(egg.getLocation().getZ() > 20, egg.getLocation().toString());
    }

    /** A removed egg stops being tracked while another egg lies in a web. */
    @Test
    void vanillaCobwebStillClearsRemovedEggs() throws Exception {
        TestServer.config("options.use-throwing-cooldown", false);
        // A floor of webs at y 64 from z 20 to 40 catches the first egg, which after 40 ticks
        // rests in a web block.
        for (int z = 20; z <= 40; z++)
            for (int x = -2; x <= 2; x++)
                server.getWorld().setType(x, 64, z, Material.COBWEB);
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 2);
        server.click(steve, true);
        Item inWeb = TestServer.thrownEgg(server);
        tick(40);
        assertEquals(Material.COBWEB, inWeb.getLocation().getBlock().getType());
        // A second egg is thrown and removed at once. After 3 ticks the private map
        // tickingTCELocations, read by reflection, holds one entry, the egg in the web. Renaming
        // that field breaks this test.
        server.click(steve, true);
        server.getWorld().getEntities().stream().filter(e -> e instanceof Item && e != inWeb).findFirst().get().remove();
        tick(3);
        Field tracked = CobwebTicking.class.getDeclaredField("tickingTCELocations");
        tracked.setAccessible(true);
        assertEquals(1, ((Map<?, ?>) tracked.get(Core.get().getCobwebTicking())).size());
    }

    @Test
    void apiBuildsAndRecognisesEggs() throws Exception {
        // A charged egg of 3 is a creeper spawn egg with the aqua-coloured name. itemIsUniqueEgg
        // accepts it but not a plain spawn egg, while isCreeperEgg accepts both but not a
        // snowball.
        ItemStack charged = TCEApi.getUniqueEggItem(3, "charged");
        ItemStack plain = new ItemStack(Material.CREEPER_SPAWN_EGG);
        assertEquals(Material.CREEPER_SPAWN_EGG, charged.getType());
        assertEquals("\u00a7bCharged Creeper Egg", charged.getItemMeta().getDisplayName());
        assertEquals(3, charged.getAmount());
        assertTrue(TCEApi.itemIsUniqueEgg(charged));
        assertFalse(TCEApi.itemIsUniqueEgg(plain));
        assertTrue(TCEApi.isCreeperEgg(charged));
        assertTrue(TCEApi.isCreeperEgg(plain));
        assertFalse(TCEApi.isCreeperEgg(new ItemStack(Material.SNOWBALL)));
    }

    @Test
    void apiTellsWhoThrewAnEggAndItsCreeper() throws Exception {
        // After 60 ticks both the egg and its creeper count as TCE and give Steve's UUID and name,
        // while the player himself does not count.
        CraftPlayer steve = TestServer.playerWithEggs(server, "Steve", "normal", 1);
        server.click(steve, true);
        tick(60);
        Item egg = TestServer.thrownEgg(server);
        CraftCreeper creeper = creeper();
        assertTrue(TCEApi.entityIsTCE(egg));
        assertTrue(TCEApi.entityIsTCE(creeper));
        assertFalse(TCEApi.entityIsTCE(steve));
        assertEquals(steve.getUniqueId(), TCEApi.getWhoThrewCreeperUUID(egg));
        assertEquals("Steve", TCEApi.getWhoThrewCreeperName(egg));
        assertEquals(steve.getUniqueId(), TCEApi.getWhoThrewCreeperUUID(creeper));
        assertEquals("Steve", TCEApi.getWhoThrewCreeperName(creeper));
    }

    @Test
    void apiPutsOnAndRemovesCooldowns() throws Exception {
        // putOnCooldown gives true when it sets a cooldown and false while one is already running.
        // The normal and charged types are kept apart, and removeCooldown ends a cooldown at once.
        CraftPlayer steve = server.join("Steve");
        assertFalse(TCEApi.isOnCooldown(steve, Cooldowns.NORMAL));
        assertTrue(TCEApi.putOnCooldown(steve, Cooldowns.NORMAL));
        assertFalse(TCEApi.putOnCooldown(steve, Cooldowns.NORMAL));
        assertTrue(TCEApi.isOnCooldown(steve, Cooldowns.NORMAL));
        assertFalse(TCEApi.isOnCooldown(steve, Cooldowns.CHARGED));
        TCEApi.removeCooldown(steve, Cooldowns.NORMAL);
        assertFalse(TCEApi.isOnCooldown(steve, Cooldowns.NORMAL));
    }
}

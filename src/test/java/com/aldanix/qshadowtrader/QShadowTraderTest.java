/*
 * Drives the plugin end to end: each test starts a Server on a fresh temporary folder, which loads
 * the plugin named by plugin.yml, then types console lines and compares everything printed.
 * Helpers rewrite config.yml or trades.yml and issue the reload subcommand, so new settings apply
 * before the test's own lines run. Nothing ticks the scheduler on its own here, so time passes
 * only through tick lines.
 */
package com.aldanix.qshadowtrader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin in the stand-in server as the README's start does, through its console lines.
 */
class QShadowTraderTest {

    /**
     * Each despawn broadcasts this line once to the console and once more, after the bracketed
     * player name, to every online player.
     */
    private static final String GONE = "[Торговец] Тайный торговец исчез.\n";

    /**
     * JUnit gives each test a new folder; a restart within a test reuses it, so files written
     * before stop are read again at start.
     */
    @TempDir
    File dir;
    /**
     * UTF-8 with autoflush, so the Cyrillic messages are complete and compare exactly when run()
     * reads them.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /**
     * Also called by tests that restart; each call builds a new Server, so online players are gone
     * and must join again.
     */
    @BeforeEach
    void start() throws Exception {
        server = new Server(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
    }

    /**
     * Clearing first means the returned text holds only what these lines printed.
     */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) server.console(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    private File file(String name) {
        return new File(dir, "plugins/QShadowTrader/" + name);
    }

    // Sets config.yml's keys, given as path and value pairs, and reloads.
    private void set(Object... pairs) throws IOException {
        // Loading the saved file keeps keys not named here; an odd number of arguments fails with
        // ArrayIndexOutOfBoundsException.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file("config.yml"));
        for (int i = 0; i < pairs.length; i += 2) config.set((String) pairs[i], pairs[i + 1]);
        config.save(file("config.yml"));
        run("shadowtrader reload");
    }

    private void trades(String yaml) throws IOException {
        Files.writeString(file("trades.yml").toPath(), yaml);
        run("shadowtrader reload");
    }

    @Test
    void enableWritesTheDefaultFilesAndRegistersTheCommand() {
        assertTrue(file("config.yml").isFile() && file("trades.yml").isFile() && file("data.yml").isFile());
        // The trailing space adds an empty argument, for which all four subcommands are offered.
        assertEquals("[spawn, despawn, reload, info]\n", run("tab shadowtrader "));
    }

    @Test
    void timerSpawnsNearAPlayerAndNoSecondTrader() throws Exception {
        set("spawn.interval-min", 1, "spawn.interval-max", 1, "spawn.chance", 100);
        // Stopping and starting again runs the plugin's enable path with the config just saved.
        server.stop();
        start();
        run("join Steve");
        // With an interval of 1 nothing exists after 19 ticks, so info prints inactive, and the
        // spawn is announced on the 20th.
        String spawned = run("tick 19", "shadowtrader info", "tick 1", "entities");
        assertTrue(spawned.startsWith("Trader inactive\n[Торговец] Появился тайный торговец ("), spawned);
        // The trader stands at y 64, just above the stone that World reports up to y 63.
        assertTrue(spawned.contains(" 64 ") && spawned.endsWith("\"Тайный торговец\" [invulnerable, name-visible, no-ai, silent]\n"));
        // With chance 100 a second trader would have been announced within these 40 ticks.
        assertEquals("", run("tick 40"));
    }

    @Test
    void onlySurvivalAndAdventurePlayersInAllowedWorldsOffCooldownAreTargets() throws Exception {
        set("spawn.blocked-worlds", List.of("nether"), "spawn.allowed-worlds", List.of("world", "nether"));
        // join takes a name, then optionally a world (default world) and a game mode (default
        // survival).
        run("join C world creative", "join S world spectator", "join N nether", "join E end");
        // Five failures: creative, spectator, the nether that blocked-worlds removes though
        // allowed-worlds lists it, the end that allowed-worlds omits, and random with nobody
        // eligible.
        assertEquals("Failed to spawn.\n".repeat(5), run("shadowtrader spawn C", "shadowtrader spawn S",
                "shadowtrader spawn N", "shadowtrader spawn E", "shadowtrader spawn random"));
        run("join A world adventure");
        assertTrue(run("shadowtrader spawn random").endsWith("Spawned.\n"));
        // Player cooldown keeps its default here, so A, who just got a trader, is refused.
        assertTrue(run("shadowtrader despawn", "shadowtrader spawn A").endsWith("Failed to spawn.\n"));
    }

    @Test
    void spawnByHandNeedsThePermissionAndAllowsOneTrader() throws Exception {
        set("player-cooldown", 0);
        run("join Steve");
        // Without permission nothing is printed at all, not even to Steve.
        assertEquals("", run("as Steve shadowtrader spawn", "as Steve shadowtrader despawn", "as Steve shadowtrader reload"));
        run("op Steve");
        assertTrue(run("as Steve shadowtrader spawn").endsWith("[Steve] Spawned.\n"));
        assertEquals("Failed to spawn.\nTrader active\n", run("shadowtrader spawn Steve", "shadowtrader info"));
    }

    @Test
    void despawnByCommandAndAfterTheLifetime() throws Exception {
        set("player-cooldown", 0, "lifetime", 10);
        run("join Steve", "shadowtrader spawn Steve");
        assertEquals(GONE + "[Steve] " + GONE + "Despawned.\n", run("shadowtrader despawn"));
        run("shadowtrader spawn Steve");
        // Lifetime 10 ends on tick 200, not 199: ten times the 20 ticks an interval of 1 took
        // above.
        assertEquals("", run("tick 199"));
        assertEquals(GONE + "[Steve] " + GONE + "Trader inactive\n", run("tick 1", "shadowtrader info"));
    }

    @Test
    void reloadReadsBothFilesAndRestartsTheTimer() throws Exception {
        set("spawn.interval-min", 1, "spawn.interval-max", 1, "spawn.chance", 100, "messages.show-coordinates", false);
        trades("items:\n  e:\n    material: EMERALD\n");
        // The spawn on tick 20 without a restart shows reload restarted the timer, and the line
        // lacks the coordinates; the menu holds only the new emerald.
        assertEquals("Steve joined the game\n[Торговец] Появился тайный торговец.\n[Steve] [Торговец] Появился тайный торговец.\n"
                + "[Steve] opens \"Тайный торговец\"\n  0: EMERALD x1 lore=[]\nCancelled.\n", run("join Steve", "tick 20", "interact Steve"));
    }

    @Test
    void infoUsageUnknownSubcommandAndSpawnCompletion() {
        run("join Steve");
        // A bare command makes the executor fail, so the usage is printed; spawn completion offers
        // random before online names.
        assertEquals("Trader inactive\n/shadowtrader <spawn|despawn|reload|info>\nUnknown subcommand.\n[random, Steve]\n",
                run("shadowtrader info", "shadowtrader", "shadowtrader foo", "tab shadowtrader spawn "));
    }

    @Test
    void menuShowsLimitsAndKeepsASoldOutTraderWhenDespawnWhenEmptyIsOff() throws Exception {
        set("despawn-when-empty", false);
        trades("items:\n  d:\n    material: DIAMOND\n    lore: ['%CURR_LIMIT%/%MAX_LIMIT%']\n");
        run("join Steve", "shadowtrader spawn Steve");
        // No limit is set, so the placeholders show a maximum of 1.
        assertEquals("[Steve] opens \"Тайный торговец\"\n  0: DIAMOND x1 lore=[0/1]\nCancelled.\n", run("interact Steve"));
        assertTrue(run("click Steve 0").contains("[Steve] Покупка успешна\n[Steve] opens \"Тайный торговец\"\n  0: DIAMOND x1 lore=[1/1]\n"));
        // Waits out the fast-click refusal that the next test triggers.
        Thread.sleep(300);
        String soldOut = run("click Steve 0", "shadowtrader info");
        assertTrue(soldOut.contains("[Steve] Лимит исчерпан\n") && soldOut.endsWith("Trader active\n"));
    }

    @Test
    void buyingGivesTheItemRunsItsCommandsAndTheEmptyTraderLeaves() throws Exception {
        trades("""
                items:
                  blade:
                    item: {material: DIAMOND_SWORD, name: '&5Blade', lore: [Sharp], custom-model-data: 7, unbreakable: true,
                           flags: [hide_enchants, nonsense], enchantments: {sharpness: 5, nonsense: 1}}
                    commands: ['[console] give <player> emerald 2', '[player] shadowtrader info', 'give %player% diamond']
                """);
        run("join Steve", "shadowtrader spawn Steve", "interact Steve");
        // The untagged command prints Gave, which only a console sender reaches, and the [player]
        // one answers Steve; with its only item sold the trader leaves. The sword's & code is gone
        // and the unknown flag and enchantment are dropped.
        assertEquals("Gave 2 EMERALD to Steve\n[Steve] Trader active\nGave 1 DIAMOND to Steve\n[Steve] Покупка успешна\n"
                + GONE + "[Steve] " + GONE + "[Steve] opens \"Тайный торговец\"\n  13: BARRIER x1\nCancelled.\n\"Steve\"\n"
                + "  0: DIAMOND_SWORD x1 name=\"Blade\" lore=[Sharp] enchantments={sharpness=5} flags=[HIDE_ENCHANTS] unbreakable"
                + " custom-model-data=7\n  1: EMERALD x2\n  2: DIAMOND x1\n", run("click Steve 0", "inv Steve"));
    }

    @Test
    void tooFastClicksAndAFullInventoryAreRefused() throws Exception {
        // Limit 5 keeps the limit out of the way, so only speed and space refuse clicks.
        trades("items:\n  d:\n    material: DIAMOND\n    limit: 5\n");
        // 2240 dirt is 35 stacks of 64, leaving one of 36 slots for the first diamond.
        run("join Steve", "give Steve dirt 2240", "shadowtrader spawn Steve", "interact Steve");
        assertTrue(run("click Steve 0", "click Steve 0").contains("Покупка успешна\n[Steve] opens \"Тайный торговец\"\n  0: DIAMOND x1 lore=[]\n"
                + "Cancelled.\n[Steve] Слишком быстро, попробуйте снова.\n"));
        Thread.sleep(300);
        // After the pause the click passes the speed check and meets the full inventory.
        assertTrue(run("click Steve 0").startsWith("[Steve] Нет места в инвентаре\n"));
    }

    @Test
    void damageAndFireAreCancelledOnlyForTheTrader() {
        run("join Steve", "shadowtrader spawn Steve");
        // Steve's nearest entity is the trader, so both events are cancelled and it survives.
        assertEquals("Cancelled.\nCancelled.\nTrader active\n", run("hit Steve", "burn Steve", "shadowtrader info"));
        // Alex joins on Steve's spot, so Alex's nearest entity is Steve, whose damage goes
        // through.
        assertEquals("Not cancelled.\n", run("join Alex", "hit Alex").replace("Alex joined the game\n", ""));
    }

    @Test
    void cooldownSurvivesARestartAndShutdownRemovesTheTraderSilently() throws Exception {
        run("join Steve", "shadowtrader spawn Steve");
        out.reset();
        server.stop();
        server.console("entities");
        // Stopping removed the trader without the gone broadcast, leaving only Steve.
        assertEquals("Disabling QShadowTrader\nPlayer world 0 64 0 \"Steve\" []\n", out.toString(StandardCharsets.UTF_8));
        start();
        run("join Steve", "join Alex");
        // Steve's cooldown outlives the restart; Alex never had a trader.
        assertEquals("Failed to spawn.\n", run("shadowtrader spawn Steve"));
        assertTrue(run("shadowtrader spawn Alex").endsWith("Spawned.\n"));
    }

    @Test
    void generationPicksMinToMaxTradesByWeightWithoutRepeats() throws Exception {
        set("player-cooldown", 0);
        // A weight of 1000000000 makes the diamond a near-certain pick, so every menu should start
        // with it.
        trades("generation: {min-items: 2, max-items: 3}\nitems:\n  d: {material: DIAMOND, chance: 1000000000}\n"
                + "  e: {material: EMERALD}\n  g: {material: GOLD_INGOT}\n  a: {material: GOLDEN_APPLE}\n");
        run("join Steve");
        Set<Integer> counts = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            List<String> menu = run("shadowtrader spawn Steve", "interact Steve", "shadowtrader despawn").lines()
                    .filter(line -> line.startsWith("  ")).map(line -> line.replaceAll("^ +\\d+: ", "")).toList();
            counts.add(menu.size());
            assertEquals(menu.size(), new HashSet<>(menu).size());
            assertTrue(menu.get(0).startsWith("DIAMOND "));
        }
        // Over 30 spawns both 2 and 3 trades must occur, never with a repeated item.
        assertEquals(Set.of(2, 3), counts);
    }

    @Test
    void tradesYmlLayoutsAndAnEmptyPoolThatChargesNoCooldown() throws Exception {
        run("join Steve");
        trades("items:\n  bad:\n    material: NOT_A_THING\n");
        assertEquals("Failed to spawn.\n", run("shadowtrader spawn Steve"));
        // Only two entries are valid, so min-items 3 still gives two; this spawn succeeds under
        // the default cooldown because the failed one charged none.
        trades("generation: {min-items: 3}\nitems:\n  n:\n    item: {material: DIAMOND, amount: 3}\n"
                + "  f: {material: EMERALD, amount: 16}\n  bad: {material: NOT_A_THING}\n");
        String menu = run("shadowtrader spawn Steve", "interact Steve");
        assertTrue(menu.contains(": DIAMOND x3 ") && menu.contains(": EMERALD x16 ") && !menu.contains("  2: "), menu);
    }

    @Test
    void safeLocationIsGroundWithinRangeAndNeverWater() {
        World world = new World("world");
        Random random = new Random();
        for (int i = 0; i < 50; i++) {
            // From y 67 the scan runs 71 down to 63, and y 64 is the first with stone below and
            // air at it and above.
            Location spot = SafeLocationFinder.findSafeLocationNear(new Location(world, 0.5, 67, 0.5), 5, 15, random).orElseThrow();
            double distance = Math.hypot(spot.getX() - 0.5, spot.getZ() - 0.5);
            assertTrue(distance >= 5 && distance <= 15 && spot.getBlockY() == 64);
        }
        for (int x = -16; x <= 16; x++) {
            // Water covers every column the 15-block range can reach.
            for (int z = -16; z <= 16; z++) world.setType(x, 63, z, Material.WATER);
        }
        // From y 64 the scan runs 68 to 60: above 64 the block below is air, at 64 it is water,
        // and from 63 down the block itself is not air, so all 40 tries fail.
        assertTrue(SafeLocationFinder.findSafeLocationNear(new Location(world, 0.5, 64, 0.5), 5, 15, random).isEmpty());
    }

}

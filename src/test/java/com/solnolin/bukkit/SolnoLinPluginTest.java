/*
 * Drives the plugin end to end through the in-memory Server in org.bukkit, which loads it from
 * plugin.yml on the test class path. Each test starts from a new server on an empty temporary
 * folder, with world "world" and op player alice, who already holds the wand. Tests act through
 * commands, wand clicks, moves and ticks. They check the lines the server printed, block types in
 * the world, and config.yml read back from disk. The helpers use the fields that start sets, and
 * server.lines keeps growing through a test, so last() always reads the newest line.
 */
package com.solnolin.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solnolin.common.Portal;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plugin as the stand-in server loads it, from plugin.yml and config.yml of the build.
 */
class SolnoLinPluginTest {
    /**
     * JUnit gives each test a new empty folder, so no config.yml or saved portal carries over
     * between tests; the plugin's data folder is root/plugins/SolnoLin.
     */
    @TempDir
    Path root;
    Server server;
    SolnoLinPlugin plugin;
    World world;
    Player alice;

    @BeforeEach
    void start() throws Exception {
        server = new Server(root.toFile());
        plugin = (SolnoLinPlugin) server.load(getClass().getClassLoader());
        // The Server constructor already loaded "world", and loadWorld uses computeIfAbsent, so
        // this returns that same World rather than a second one.
        world = server.loadWorld("world");
        alice = server.join("alice", true);
        // Every test begins with the wand in alice's hand, so each click she makes is a wand
        // click, and the wand message is the last line when a test starts.
        server.dispatchCommand(alice, "portal wand");
    }

    private File config() {
        return root.resolve("plugins/SolnoLin/config.yml").toFile();
    }

    private String last() {
        // After start the list holds at least the enable line, so the index is never negative
        // here.
        return server.lines.get(server.lines.size() - 1);
    }

    /** Alice runs the command; gives the last line printed, without alice's prefix. */
    private String run(String command) {
        server.dispatchCommand(alice, command);
        // Lines without this prefix come back unchanged, for example "[alice] - b (SERVER: lobby)"
        // from portal list.
        return last().replace("[alice] [SolnoLin] ", "");
    }

    private void select(int x1, int y1, int z1, int x2, int y2, int z2) {
        // Corners are taken in alice's current world rather than the world field, so after a
        // teleport the blocks come from the world she is in.
        World current = alice.getLocation().getWorld();
        alice.click(Action.LEFT_CLICK_BLOCK, current.getBlockAt(x1, y1, z1));
        alice.click(Action.RIGHT_CLICK_BLOCK, current.getBlockAt(x2, y2, z2));
    }

    private void create(String command, int x) {
        // Each portal is the blocks (x, 64, 3) and (x, 65, 3); callers space x by two, so portals
        // never share a block, and standing at x, y 64 or 65, z 3 puts alice inside one.
        select(x, 64, 3, x, 65, 3);
        run("/portal create " + command);
    }

    /** Gives how many lines the walk and the next tick printed. */
    private int walk(double x, double y, double z) {
        // The count spans the move and the tick after it, so a line printed by a task scheduled
        // during the move is counted too.
        int before = server.lines.size();
        alice.move(new Location(world, x, y, z));
        server.tick();
        return server.lines.size() - before;
    }

    @Test
    void enableWritesConfigLoadsSavedPortalsAndDisableSaves() throws Exception {
        // start has already enabled the plugin once, so it has written the default config and its
        // enable line reports zero portals.
        assertTrue(Files.readString(config().toPath()).contains("need-selection"));
        assertEquals("[SolnoLin] INFO: SolnoLin enabled with 0 portal(s).", server.lines.get(0));
        // Stopping first lets the save on disable happen before the file is replaced with three
        // hand-written portals.
        server.stop();
        Files.writeString(config().toPath(), "portals:\n"
                + "  gate: {world: world, max: {z: 6}, action: {type: COMMAND, value: say hi}}\n"
                + "  broken: {action: {type: SERVER, value: lobby}}\n"
                + "  here: {world: world, action: {type: WORLD, value: world, y: 80}}\n");

        server = new Server(root.toFile());
        plugin = (SolnoLinPlugin) server.load(getClass().getClassLoader());
        // "broken" has no world, so it is skipped with a warning first, and the count of 2 is gate
        // and here.
        assertTrue(server.lines.get(0).startsWith("[SolnoLin] WARNING: Skipping invalid portal 'broken'"));
        assertEquals("[SolnoLin] INFO: SolnoLin enabled with 2 portal(s).", last());
        assertEquals(6, plugin.portal("gate").orElseThrow().cuboid().maxZ());
        // "here" sets only y for its action, so x must stay null rather than become a number.
        assertNull(plugin.portal("here").orElseThrow().action().x());

        // Deleting the file before stop proves that disable writes it anew; "broken" is expected
        // back in the saved file, so an entry skipped at load is kept on save.
        assertTrue(config().delete());
        server.stop();
        ConfigurationSection saved = ConfigurationSection.load(config());
        assertEquals("say hi", saved.getString("portals.gate.action.value"));
        assertEquals("lobby", saved.getString("portals.broken.action.value"));
        assertEquals(80, saved.getDouble("portals.here.action.y"));
        // An x that was never given is left out of the saved action instead of being written as a
        // value.
        assertFalse(saved.isSet("portals.here.action.x"));
    }

    @Test
    void wandIsGivenMarkedToPlayersOnly() {
        ItemStack wand = alice.getInventory().getItemInMainHand();
        assertEquals(Material.BLAZE_ROD, wand.getType());
        // The wand is recognised only by this BYTE marker under key "wand" in the plugin's
        // namespace, the same check that onInteract makes.
        assertTrue(wand.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "wand"), PersistentDataType.BYTE));
        assertEquals("[alice] [SolnoLin] Portal wand added to your inventory.", last());
        // The console is refused, and its line carries no messages.prefix.
        server.dispatchCommand(Bukkit.getConsoleSender(), "portal wand");
        assertEquals("[console] Only players can use the portal wand.", last());
    }

    @Test
    void wandClicksSetTheCornersAndAPlainBlazeRodDoesNot() {
        // Cancellation shows that the wand handled the click; the message uses the clicked block's
        // coordinates, so z stays -2.
        assertTrue(alice.click(Action.LEFT_CLICK_BLOCK, world.getBlockAt(1, 64, -2)).isCancelled());
        assertEquals("[alice] [SolnoLin] First corner set to 1, 64, -2.", last());
        assertTrue(alice.click(Action.RIGHT_CLICK_BLOCK, world.getBlockAt(3, 66, -2)).isCancelled());
        assertEquals("[alice] [SolnoLin] Second corner set to 3, 66, -2.", last());

        Player bob = server.join("bob", true);
        bob.getInventory().addItem(new ItemStack(Material.BLAZE_ROD));
        // bob's rod has no marker, so onInteract returns before cancelling, and the last line is
        // still the one from adding the rod, with no corner message.
        assertFalse(bob.click(Action.LEFT_CLICK_BLOCK, world.getBlockAt(1, 64, -2)).isCancelled());
        assertEquals("[bob] got BLAZE_ROD", last());
    }

    @Test
    void createSavesThePortalAndFillsItsAirWithPortalBlocks() {
        world.setType(2, 65, 0, Material.STONE);
        // The corners are given max first, (3,66,0) then (1,64,0), yet the cuboid still spans x 1
        // to 3 and y 64 to 66.
        select(3, 66, 0, 1, 64, 0);
        assertEquals("Portal gate created.", run("portal create Gate world world"));
        assertEquals(Material.NETHER_PORTAL, world.getType(1, 64, 0));
        assertEquals(Material.NETHER_PORTAL, world.getType(3, 66, 0));
        // Only air is filled, so the stone at (2,65,0) stays, and (1,67,0), one block above the
        // cuboid, stays air.
        assertEquals(Material.STONE, world.getType(2, 65, 0));
        assertEquals(Material.AIR, world.getType(1, 67, 0));
        assertEquals(66, ConfigurationSection.load(config()).getInt("portals.gate.max.y"));
    }

    @Test
    void listRemoveDeleteReloadAndThePublicCalls() throws Exception {
        assertEquals("No portals created yet.", run("portal list"));
        create("a command /say hi", 0);
        create("b server lobby", 2);
        // portal list prints one line per portal, so last() shows only the final one, b.
        assertEquals("[alice] - b (SERVER: lobby)", run("portal list"));
        assertEquals(List.of("a", "b"), plugin.portals().stream().map(Portal::id).toList());
        // Lookup normalises the id, so " A " finds a, and create stripped the leading slash of
        // "/say hi".
        assertEquals("say hi", plugin.portal(" A ").orElseThrow().action().value());

        assertEquals("Portal A removed.", run("portal remove A"));
        // remove and delete both remove a portal; after "remove A", which echoes the id as typed,
        // "delete a" finds nothing.
        assertEquals("No portal with that id.", run("portal delete a"));
        assertFalse(ConfigurationSection.load(config()).isSet("portals.a"));

        // Editing the saved file and then reloading shows that reload reads portals from disk
        // again.
        Files.writeString(config().toPath(), Files.readString(config().toPath()).replace("lobby", "hub"));
        assertEquals("Config and portals reloaded.", run("portal reload"));
        assertEquals("hub", plugin.portal("b").orElseThrow().action().value());
        assertEquals("Portal b removed.", run("portal delete b"));
        assertTrue(plugin.portals().isEmpty());
    }

    @Test
    void enteringAPortalRunsItsActionOnce() throws Exception {
        // The teleport needs nether loaded; a portal to a world that is not loaded only warns, as
        // the next test shows.
        server.loadWorld("nether");
        create("to-nether world nether", 0);
        create("to-spawn world world 100.5 70 -3 90 10", 2);
        create("say command say hi %player% %uuid%", 4);
        create("spawn playercommand /spawn", 6);
        create("lobby server lobby extra", 8);

        // (0.5, 64, 3.5) floors to block (0,64,3), which lies in to-nether; with no coordinates
        // given, the target is expected at 0, 64, 0.
        walk(0.5, 64, 3.5);
        assertEquals("[alice] teleported to nether 0.0 64.0 0.0 yaw 0.0 pitch 0.0", last());
        walk(2, 64, 3);
        assertEquals("[alice] teleported to world 100.5 70.0 -3.0 yaw 90.0 pitch 10.0", last());
        // Exactly one line: the console command with %player% and %uuid% filled in.
        assertEquals(1, walk(4, 64, 3));
        assertEquals("console runs /say hi alice " + alice.getUniqueId(), last());
        // (4.7, 65.2, 3.3) floors to (4,65,3), still inside "say", so moving within one portal
        // runs nothing and prints nothing.
        assertEquals(0, walk(4.7, 65.2, 3.3));
        assertEquals(1, walk(6, 64, 3));
        // A player command runs as alice, not as the console; the server prints undeclared
        // commands with a slash it adds.
        assertEquals("alice runs /spawn", last());

        walk(8, 64, 3);
        // The server action sends a plugin message on channel solnolin:main, printed as hex;
        // decoded, it holds three UTF strings and nothing more, so the extra word after lobby
        // never reaches it.
        String message = last().replace("[alice] plugin message solnolin:main ", "");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(HexFormat.of().parseHex(message)));
        assertEquals("connect", in.readUTF());
        assertEquals(alice.getUniqueId().toString(), in.readUTF());
        assertEquals("lobby", in.readUTF());
        assertEquals(0, in.available());
    }

    @Test
    void worldPortalToAWorldNotLoadedMovesNobody() {
        create("away world mars 1 2 3", 0);
        walk(0, 64, 3);
        assertEquals("[SolnoLin] WARNING: Portal target world does not exist: mars", last());
        // mars was never loaded, so the action only warns and alice stays in world.
        assertEquals(world, alice.getLocation().getWorld());
    }

    @Test
    void vanillaPortalTravelIsCancelledInsideAPortalOnly() {
        create("hub server hub", 0);
        // portal() reports whether vanilla travel was cancelled: false at spawn (0,64,0), true
        // once alice stands in block (0,65,3) of hub.
        assertFalse(alice.portal());
        walk(0, 65, 3);
        assertTrue(alice.portal());
    }

    @Test
    void tabCompletionFollowsTheArgumentPosition() {
        create("spawn server lobby", 0);
        create("shop server shop", 2);
        // Matching ignores case, and the results keep this order: remove, then reload.
        assertEquals(List.of("remove", "reload"), server.tabComplete(alice, "portal RE"));
        assertEquals(List.of("playercommand"), server.tabComplete(alice, "portal create x p"));
        // The trailing space makes an empty last word, so every portal id is offered, in creation
        // order.
        assertEquals(List.of("spawn", "shop"), server.tabComplete(alice, "portal delete "));
        assertEquals(List.of(), server.tabComplete(alice, "portal list "));
    }

    @Test
    void withoutPermissionNothingRunsOrCompletes() {
        // Joined without op, bob gets the permission message and no completion, not even for the
        // subcommand.
        Player bob = server.join("bob", false);
        server.dispatchCommand(bob, "portal wand");
        assertEquals("[bob] [SolnoLin] You do not have permission to do that.", last());
        assertEquals(List.of(), server.tabComplete(bob, "portal "));
    }

    @Test
    void createRefusesBadInput() {
        // Too few arguments print the usage text, which starts with the subcommand list.
        assertTrue(run("portal create gate server").startsWith("/portal wand | create"));
        assertEquals("Select two corners with the wand first.", run("portal create gate server lobby"));
        // The first corner is set in world, and the second in nether after the teleport.
        alice.click(Action.LEFT_CLICK_BLOCK, world.getBlockAt(0, 64, 0));
        alice.teleport(new Location(server.loadWorld("nether"), 0, 64, 0));
        alice.click(Action.RIGHT_CLICK_BLOCK, server.loadWorld("nether").getBlockAt(1, 64, 0));
        assertEquals("Both corners must be in the same world.", run("portal create gate server lobby"));

        select(0, 64, 0, 1, 65, 0);
        assertEquals("Unknown action type: teleport", run("portal create gate teleport lobby"));
        // The number parser's own message for "high" is shown as it is.
        assertEquals("For input string: \"high\"", run("portal create gate world world 1 high 3"));
        assertEquals("Portal id must be 1-32 chars: a-z, 0-9, _ or -", run("portal create my.gate server lobby"));
        // None of these refusals leaves a portal or any portal blocks, so (0,64,0) is still air.
        assertTrue(plugin.portals().isEmpty());
        assertEquals(Material.AIR, world.getType(0, 64, 0));
    }
}

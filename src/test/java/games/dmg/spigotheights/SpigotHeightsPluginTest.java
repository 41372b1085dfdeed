/*
 * Runs each feature end to end through a freshly enabled plug-in in a temporary folder. It covers
 * commands and tab completion, carry and launcher clicks, crafting and brewing the stature
 * potions, drinking, splash and lingering effects, and saved state across restarts. Events are
 * fired directly, and the harness ticks until asynchronous results appear. The defaults are min
 * 0.2, max 3.0, step 0.1, threshold 0.5, speed 1.5 and cooldown 40 ticks.
 */
package games.dmg.spigotheights;

import static games.dmg.spigotheights.PluginHarness.last;
import static games.dmg.spigotheights.PluginHarness.scale;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each feature through the plug-in, as the stand-in server loads and drives it. */
class SpigotHeightsPluginTest {
    @TempDir Path folder;
    private PluginHarness h;
    private CommandSender console;
    private World world;

    /**
     * Each test starts with no config.yml, so the defaults are written on enable.
     */
    @BeforeEach void start() throws Exception {
        h = new PluginHarness(folder, null);
        console = h.server.getConsoleSender();
        world = h.server.getWorlds().getFirst();
    }

    @AfterEach void stop() {
        h.close();
    }

    /**
     * Closing before reopening the same folder makes the new harness read what the old one saved.
     * Early players are already online when the plug-in enables.
     */
    private void restart(String... earlyPlayers) throws Exception {
        h.close();
        h = new PluginHarness(folder, null, earlyPlayers);
        console = h.server.getConsoleSender();
        world = h.server.getWorlds().getFirst();
    }

    /**
     * Fires the click through the plugin manager and returns the event so a test can see whether a
     * listener cancelled it.
     */
    private PlayerInteractEntityEvent click(Player clicker, Player clicked) {
        PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(clicker, clicked, EquipmentSlot.HAND);
        h.server.getPluginManager().callEvent(event);
        return event;
    }

    /**
     * Sets the base scale on the attribute directly, not through a command or potion.
     */
    private static void resize(Player player, double scale) {
        player.getAttribute(Attribute.SCALE).setBaseValue(scale);
    }

    /**
     * 1.3 against the default 1.0 is exactly three 0.1 steps, the smallest eligible gap. The
     * sneaking click sends the request and the rider accepts it.
     */
    private void ride(Player carrier, Player rider) {
        resize(carrier, 1.3);
        carrier.setSneaking(true);
        click(carrier, rider);
        carrier.setSneaking(false);
        assertEquals("Carry started.", h.run(rider, "/heights carry accept"));
    }

    private List<String> complete(CommandSender sender, String... args) {
        // Calls the completer directly with the arguments already split after the command label.
        return h.plugin.getCommand("heights").getTabCompleter().onTabComplete(sender, h.plugin.getCommand("heights"), "heights", args);
    }

    /**
     * A plain bottle with the given vanilla base type, used as a crafting ingredient.
     */
    private static ItemStack potion(PotionType type) {
        ItemStack item = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        meta.setBasePotionType(type);
        item.setItemMeta(meta);
        return item;
    }

    @Test void startRegistersEverythingAndStopEndsRidesDrainsAndRemovesMixes() throws Exception {
        Player alice = h.join("Alice", false), bob = h.join("Bob", false);
        assertTrue(h.log.contains("Spigot Heights enabled."));
        // Enabling writes the default config.yml, which is why it holds maximum: 3.0.
        assertTrue(h.file("config.yml").contains("maximum: 3.0"));
        ride(alice, bob);
        // Bob drinks Growth during the ride, so 1.0 becomes 1.1. close follows at once to show
        // that the save still reaches state.yml.
        h.server.getPluginManager().callEvent(new PlayerItemConsumeEvent(bob, h.potions.create(StaturePotion.GROWTH)));
        h.close();
        assertNull(bob.getVehicle());
        assertTrue(h.file("state.yml").contains("scale: 1.1"));
        // After disabling, the stature mixes are gone, so gunpowder no longer turns Growth into a
        // splash potion.
        assertFalse(h.server.getPotionBrewer().brew(new BrewerInventory(new ItemStack(Material.GUNPOWDER), h.potions.create(StaturePotion.GROWTH))));
        // Bob is online before the restarted plug-in enables, and his saved 1.1 is still applied.
        restart("Bob");
        Player back = h.server.getPlayerExact("Bob");
        h.until(() -> scale(back) == 1.1);
    }

    @Test void invalidConfigurationDisablesThePlugin() throws Exception {
        try (PluginHarness invalid = new PluginHarness(folder.resolve("invalid"), "height:\n  minimum: 3.0\n  maximum: 1.0\n")) {
            // 3.0 above 1.0 fails the HeightSettings ordering check, and that message is logged
            // after the prefix.
            assertTrue(invalid.log.contains("Invalid configuration: min must not be above max."));
            assertFalse(invalid.plugin.isEnabled());
        }
    }

    @Test void settingsShowTheSixLiveSettings() {
        assertEquals("Spigot Heights: min=0.2, max=3.0, adjustment-step=0.1, launcher-threshold=0.5, launcher-speed=1.5, "
                + "launcher-cooldown-ticks=40", h.run(console, "/heights settings"));
    }

    @Test void setBoundIsCheckedSavedAndActiveAtOnce() throws Exception {
        assertEquals("Set max to 2.5. Saved and active; existing players were not resized.", h.run(console, "/heights set max 2.5"));
        assertTrue(h.run(console, "/heights settings").contains("max=2.5"));
        assertEquals("Invalid value: enter a finite number, for example 0.2 or 3.0.", h.run(console, "/heights set min abc"));
        // min 5 passes its own range check but is above the active max 2.5.
        assertEquals("Invalid settings: min must not be above max.", h.run(console, "/heights set min 5"));
        restart();
        assertTrue(h.run(console, "/heights settings").contains("min=0.2, max=2.5"));
        // Replacing config.yml with a directory makes the next save fail, so min must stay at 0.2.
        Files.delete(h.data().resolve("config.yml"));
        Files.createDirectory(h.data().resolve("config.yml"));
        assertEquals("Could not save settings. Active settings are unchanged; check the server log.", h.run(console, "/heights set min 0.5"));
        assertTrue(h.run(console, "/heights settings").contains("min=0.2"));
    }

    @Test void playerDescribesTheLiveAndSavedScale() {
        h.join("Bob", false);
        assertEquals("Bob: base scale 1.0, saved none.", h.run(console, "/heights player Bob"));
        assertEquals("No online player named 'Nobody'. Use their full name.", h.run(console, "/heights player Nobody"));
    }

    @Test void playerScaleIsSavedAppliedAndRefusedOutsideTheLimitsButOne() {
        Player alice = h.join("Alice", true), bob = h.join("Bob", false);
        // The reply comes later, so the test ticks until it appears instead of reading it at once.
        h.run(alice, "/heights player Bob 2.0");
        h.until(() -> "Set Bob's base scale to 2.0. Saved and active.".equals(last(alice)));
        assertEquals(2.0, scale(bob));
        assertEquals("Your scale is now 2.0.", last(bob));
        assertTrue(h.file("state.yml").contains("scale: 2.0"));
        h.run(alice, "/heights player Bob 9");
        h.until(() -> "Scale must be finite and within current limits, or exactly 1.0.".equals(last(alice)));
        h.run(alice, "/heights set min 1.5");
        // With min raised to 1.5, 1.0 is still accepted because exactly 1.0 is exempt from the
        // limits.
        h.run(alice, "/heights player Bob 1.0");
        h.until(() -> scale(bob) == 1.0);
        h.server.quit(bob);
        assertEquals("No online player named 'Bob'. Use their full name.", h.run(alice, "/heights player Bob 2.0"));
    }

    @Test void tabCompletionFollowsSenderPermissionAndLimits() {
        Player alice = h.join("Alice", true), bob = h.join("Bob", false);
        // The console gets only admin subcommands, since carry needs a player. An operator gets
        // all four, and a plain player only carry.
        assertEquals(List.of("settings", "set", "player"), complete(console, ""));
        assertEquals(List.of("carry", "settings", "set", "player"), complete(alice, ""));
        assertEquals(List.of("carry"), complete(bob, ""));
        assertEquals(List.of("accept", "decline", "stop"), complete(bob, "carry", ""));
        // The lower-case prefix b still matches Bob.
        assertEquals(List.of("Bob"), complete(alice, "player", "b"));
        // Every player suggestion lies in the active 0.2 to 3.0 range. The max bound is also
        // offered 16.0, the top of the allowed range.
        assertEquals(List.of("0.2", "0.4", "0.5", "1.0", "2.0", "3.0"), complete(alice, "player", "Bob", ""));
        assertEquals(List.of("0.2", "0.4", "0.5", "1.0", "2.0", "3.0", "16.0"), complete(console, "set", "max", ""));
    }

    @Test void nonAdminsGetTheNoPermissionMessageButMayCarry() {
        Player bob = h.join("Bob", false);
        for (String line : List.of("/heights settings", "/heights set max 2", "/heights player Bob 2")) {
            // Each admin subcommand gives a player without permission the same refusal.
            assertEquals("You do not have permission to manage Spigot Heights.", h.run(bob, line));
        }
        assertEquals("No active ride.", h.run(bob, "/heights carry stop"));
    }

    @Test void sneakingClickSendsACarryRequestOrTheReason() {
        Player alice = h.join("Alice", false), bob = h.join("Bob", false);
        alice.setSneaking(true);
        String refused = "Carry requires nearby, available players differing by at least three adjustment steps.";
        // Both players at 1.0 are zero steps apart, so the first click is refused.
        click(alice, bob);
        assertEquals(refused, last(alice));
        resize(alice, 1.3);
        bob.teleport(new Location(world, 4.5, 64, 0));
        // At x 4.5 Bob is out of range. At x 4 he is near enough and the request goes out.
        click(alice, bob);
        assertEquals(refused, last(alice));
        bob.teleport(new Location(world, 4, 64, 0));
        // A click that sends a request is cancelled so the interaction goes no further.
        assertTrue(click(alice, bob).isCancelled());
        assertEquals("Carry request sent.", last(alice));
        assertEquals("Alice wants to carry you.", last(bob));
        // A second click while the request is pending is refused as busy.
        click(alice, bob);
        assertEquals("A player already has a carry request or ride.", last(alice));
    }

    @Test void acceptedRideMountsAndStops() {
        Player alice = h.join("Alice", false), bob = h.join("Bob", false);
        ride(alice, bob);
        assertEquals(alice, bob.getVehicle());
        assertEquals("Carry ended.", h.run(alice, "/heights carry stop"));
        assertNull(bob.getVehicle());
        assertEquals("Only players can use carry commands.", h.run(console, "/heights carry stop"));
    }

    @Test void rideEndsOnTeleportDeathDismountLostEligibilityAndQuit() {
        Player alice = h.join("Alice", false), bob = h.join("Bob", false);
        // Each ending runs against a fresh ride, and ride() sets Alice back to 1.3 every time.
        List<Runnable> endings = List.of(
                () -> alice.teleport(new Location(world, 1, 64, 0)),
                () -> { alice.die(); alice.respawn(); },
                () -> bob.leaveVehicle(),
                () -> resize(alice, 1.1),
                () -> h.server.quit(bob));
        for (Runnable ending : endings) {
            ride(alice, bob);
            int told = alice.getMessages().size();
            ending.run();
            h.ticks(5);
            // Only messages sent after the ending are searched, so an earlier "Carry ended." does
            // not count.
            assertTrue(alice.getMessages().subList(told, alice.getMessages().size()).contains("Carry ended."));
            assertNull(bob.getVehicle());
        }
    }

    @Test void otherMountsTouchingARideAreCancelled() {
        Player alice = h.join("Alice", false), bob = h.join("Bob", false), carol = h.join("Carol", false);
        ride(alice, bob);
        // Neither player in the ride can take another passenger, while Carol can still carry Dave.
        assertFalse(alice.addPassenger(carol));
        assertFalse(bob.addPassenger(carol));
        assertTrue(carol.addPassenger(h.join("Dave", false)));
    }

    @Test void craftingMakesShiftingFromAnAwkwardPotionAndTheOthersFromShifting() {
        ItemStack a = new ItemStack(Material.AMETHYST_SHARD), c = new ItemStack(Material.CHORUS_FRUIT);
        ItemStack g = new ItemStack(Material.GOLD_INGOT), s = h.potions.create(StaturePotion.SHIFTING);
        // The nine items fill the crafting grid, with the base potion fifth, in the center.
        assertEquals(s, h.server.craft(a, c, a, a, potion(PotionType.AWKWARD), a, a, c, a));
        // A water bottle in the center instead of an awkward potion gives no result.
        assertNull(h.server.craft(a, c, a, a, potion(PotionType.WATER), a, a, c, a));
        // Growth, Diminution and Restoration share the gold and amethyst frame around Shifting and
        // differ only in the eighth item.
        assertEquals(h.potions.create(StaturePotion.GROWTH), h.server.craft(g, a, g, a, s, a, g, new ItemStack(Material.RABBIT_FOOT), g));
        assertEquals(h.potions.create(StaturePotion.DIMINUTION),
                h.server.craft(g, a, g, a, s, a, g, new ItemStack(Material.FERMENTED_SPIDER_EYE), g));
        assertEquals(h.potions.create(StaturePotion.RESTORATION), h.server.craft(g, a, g, a, s, a, g, new ItemStack(Material.SUGAR), g));
    }

    @Test void brewingMakesTheSplashThenTheLingeringForm() {
        BrewerInventory stand = new BrewerInventory(new ItemStack(Material.GUNPOWDER), h.potions.create(StaturePotion.GROWTH));
        // Gunpowder turns the Growth bottle in slot 0 into its splash form.
        assertTrue(h.server.getPotionBrewer().brew(stand));
        assertEquals(h.potions.create(StaturePotion.GROWTH, Material.SPLASH_POTION), stand.getItem(0));
        // Dragon's breath in ingredient slot 3 then turns the splash bottle into its lingering
        // form.
        stand.setItem(3, new ItemStack(Material.DRAGON_BREATH));
        assertTrue(h.server.getPotionBrewer().brew(stand));
        assertEquals(h.potions.create(StaturePotion.GROWTH, Material.LINGERING_POTION), stand.getItem(0));
    }

    @Test void brewingRefusesAStackedBottleAndAnAlteredResult() {
        ItemStack stacked = h.potions.create(StaturePotion.GROWTH);
        stacked.setAmount(2);
        assertFalse(h.server.getPotionBrewer().brew(new BrewerInventory(new ItemStack(Material.GUNPOWDER), stacked)));
        h.server.getPluginManager().registerEvents(new Listener() {
            // A listener that swaps the result for redstone makes the plug-in refuse the brew and
            // keep the original bottle.
            @EventHandler public void alter(BrewEvent event) { event.getResults().set(0, new ItemStack(Material.REDSTONE)); }
        }, h.plugin);
        BrewerInventory stand = new BrewerInventory(new ItemStack(Material.GUNPOWDER), h.potions.create(StaturePotion.GROWTH));
        assertFalse(h.server.getPotionBrewer().brew(stand));
        assertEquals(h.potions.create(StaturePotion.GROWTH), stand.getItem(0));
    }

    @Test void drinkingChangesTheBaseScaleWithinTheLimits() {
        Player alice = h.join("Alice", false);
        h.server.getPluginManager().callEvent(new PlayerItemConsumeEvent(alice, h.potions.create(StaturePotion.GROWTH)));
        // 1.0 plus the 0.1 step. The test ticks until the message arrives.
        h.until(() -> "Your scale is now 1.1.".equals(last(alice)));
        assertEquals(1.1, scale(alice));
        assertTrue(h.file("state.yml").contains("scale: 1.1"));
        h.run(console, "/heights player Alice 3.0");
        h.server.getPluginManager().callEvent(new PlayerItemConsumeEvent(alice, h.potions.create(StaturePotion.GROWTH)));
        // At max 3.0, Growth is clamped to 3.0, so the scale does not change. The fourth message
        // (join, 1.1, admin set, drink) shows the drink was handled.
        h.until(() -> h.file("state.yml").contains("scale: 3.0") && alice.getMessages().size() == 4);
        assertEquals("Your scale is now 3.0.", last(alice));
    }

    @Test void splashChangesEachPlayerHitOnceUntilItExpires() throws Exception {
        Player alice = h.join("Alice", false), bob = h.join("Bob", false);
        ThrownPotion thrown = new ThrownPotion(alice.getLocation(), h.potions.create(StaturePotion.GROWTH, Material.SPLASH_POTION));
        thrown.splash();
        h.until(() -> scale(alice) == 1.1 && scale(bob) == 1.1);
        // Firing the same thrown potion's splash again changes nobody, because each player keeps a
        // receipt for it.
        h.server.getPluginManager().callEvent(new PotionSplashEvent(thrown, Map.of(alice, 1.0, bob, 1.0)));
        h.ticks(20);
        assertEquals(1.1, scale(alice));
        assertEquals(1.1, scale(bob));
        h.close();
        Path state = h.data().resolve("state.yml");
        // Moving every expiry to two seconds from now lets the restarted plug-in see the temporary
        // change run out.
        Files.writeString(state, h.file("state.yml").replaceAll("expires-at: .*", "expires-at: '" + Instant.now().plusSeconds(2) + "'"));
        restart();
        Player aliceAgain = h.join("Alice", false), bobAgain = h.join("Bob", false);
        // On rejoin the unexpired 1.1 is applied first, and both players return to 1.0 once the
        // expiry passes.
        assertEquals(1.1, scale(aliceAgain));
        h.until(() -> scale(aliceAgain) == 1.0 && scale(bobAgain) == 1.0);
    }

    @Test void lingeringCloudChangesEachPlayerInItOnceAndDropsItsReceiptsWhenRemoved() {
        Player alice = h.join("Alice", false), bob = h.join("Bob", false);
        // Ten blocks away keeps Bob outside the cloud.
        bob.teleport(new Location(world, 10, 64, 0));
        new ThrownPotion(alice.getLocation(), h.potions.create(StaturePotion.DIMINUTION, Material.LINGERING_POTION)).splash();
        AreaEffectCloud cloud = world.getEntitiesByClass(AreaEffectCloud.class).iterator().next();
        h.until(() -> scale(alice) == 0.9);
        // Thirty more ticks inside the cloud must not shrink Alice again.
        h.ticks(30);
        assertEquals(0.9, scale(alice));
        assertEquals(1.0, scale(bob));
        // The cloud's id is stored in state.yml as a receipt source until the cloud is removed.
        assertTrue(h.file("state.yml").contains(cloud.getUniqueId().toString()));
        cloud.remove();
        h.until(() -> !h.file("state.yml").contains(cloud.getUniqueId().toString()));
    }

    @Test void joiningAndRespawningResumeTheSavedScaleWithinTheLimits() {
        Player bob = h.join("Bob", false);
        // Raising max to 16 first lets 9 be set.
        h.run(console, "/heights set max 16");
        h.run(console, "/heights player Bob 9");
        h.until(() -> scale(bob) == 9.0);
        h.run(console, "/heights set max 3");
        h.server.quit(bob);
        Player back = h.join("Bob", false);
        // The saved 9 is clamped to the new max 3.0 when Bob rejoins.
        assertEquals(3.0, scale(back));
        resize(back, 1.0);
        back.die();
        back.respawn();
        // After a direct reset to 1.0 and a respawn, the saved scale is applied again.
        h.until(() -> scale(back) == 3.0);
    }

    @Test void launcherThrowsSmallPlayersAlongTheViewWithACooldown() {
        Player alice = h.join("Alice", false), bob = h.join("Bob", false), carol = h.join("Carol", false);
        // 0.2 is under the 0.5 launcher threshold.
        resize(bob, 0.2);
        // Yaw -90 faces the positive x axis, so the default speed 1.5 gives a velocity of (1.5, 0,
        // 0).
        alice.teleport(new Location(world, 0, 64, 0, -90, 0));
        assertTrue(click(alice, bob).isCancelled());
        assertEquals(1.5, bob.getVelocity().getX(), 1e-9);
        assertEquals(0.0, bob.getVelocity().getZ(), 1e-9);
        h.ticks(1);
        // One tick later the 40-tick cooldown refuses, and the click is not cancelled.
        assertFalse(click(alice, bob).isCancelled());
        h.ticks(40);
        // 41 ticks after the first launch, the cooldown has passed.
        assertTrue(click(alice, bob).isCancelled());
        // Alice at 1.0 is not under the threshold, so Carol's click leaves her still.
        assertFalse(click(carol, alice).isCancelled());
        assertEquals(0.0, alice.getVelocity().getX());
    }
}

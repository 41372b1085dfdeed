/*
 * Wires the plugin together on enable: it loads and validates the height settings and builds the
 * live settings holder that persists changes. It then creates the player state store, the stature
 * service, the carry system, the command, the potion recipes and the event listeners, and starts
 * the repeating ticks. Only the objects that onDisable must shut down are kept in fields; its null
 * checks cover an enable that stopped early because of bad configuration.
 */
package games.dmg.spigotheights;

import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class SpigotHeightsPlugin extends JavaPlugin {
    private BukkitStatureService stature;
    private PotionRecipes potions;
    private BukkitCarry carry;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet.
        saveDefaultConfig();
        final HeightSettings settings;
        // On invalid settings the plugin disables itself and returns before any field is assigned,
        // so onDisable's null checks skip all cleanup.
        try {
            settings = loadSettings(getConfig());
        } catch (final IllegalArgumentException exception) {
            getLogger().severe("Invalid configuration: " + exception.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        final SettingsFileStore configStore = new SettingsFileStore(getDataFolder().toPath().resolve("config.yml"));
        // Saves the new settings to config.yml first and only then mirrors the bounds into the
        // in-memory config; if the save throws, the set calls below do not run.
        final LiveHeightSettings liveSettings = new LiveHeightSettings(settings, next -> {
            configStore.save(next);
            getConfig().set("height.minimum", next.minimum());
            getConfig().set("height.maximum", next.maximum());
        });
        final HeightStore store = new HeightStore(getDataFolder());
        final BukkitPlayerHeights onlinePlayers = new BukkitPlayerHeights(getServer());
        // PlayerHeights gets lookup functions for online players rather than the server itself.
        final PlayerHeights playerHeights = new PlayerHeights(liveSettings, store, onlinePlayers::find, onlinePlayers::names);
        stature = new BukkitStatureService(this, liveSettings, store);
        carry = new BukkitCarry(getServer(), liveSettings, task -> getServer().getScheduler().runTask(this, task), getLogger());
        getServer().getPluginManager().registerEvents(carry, this);
        // Runs the carry tick every 5 server ticks, starting after 5.
        getServer().getScheduler().runTaskTimer(this, carry::tick, 5L, 5L);
        // Passes stature::set and carry::command, replacing the command's default setter and
        // unavailable-carry handler.
        final HeightsCommand executor = new HeightsCommand(liveSettings, playerHeights,
                getLogger(), stature::set, carry::command);
        final PluginCommand command = Objects.requireNonNull(getCommand("heights"), "Missing heights command declaration");
        command.setExecutor(executor);
        command.setTabCompleter(executor);
        potions = new PotionRecipes(this);
        potions.register();
        getServer().getPluginManager().registerEvents(new StatureBrewing(potions), this);
        getServer().getPluginManager().registerEvents(new StatureListener(potions, stature::drink, stature::resume,
                task -> getServer().getScheduler().runTask(this, task)), this);
        final ThrowableStatureListener throwable =
                new ThrowableStatureListener(potions, new NamespacedKey(this, "cloud_kind"), stature::temporary);
        getServer().getPluginManager().registerEvents(throwable, this);
        final StatureClouds clouds = new StatureClouds(getServer(), throwable, stature::retireSource);
        getServer().getPluginManager().registerEvents(clouds, this);
        getServer().getScheduler().runTaskTimer(this, clouds::tick, 5L, 5L);
        // Checks online players for expired sequences every 20 ticks.
        getServer().getScheduler().runTaskTimer(this, stature::expireOnline, 20L, 20L);
        // Resumes stature for players who are already online when the plugin enables.
        getServer().getOnlinePlayers().forEach(stature::resume);
        getServer().getPluginManager().registerEvents(new TinyPlayerLauncher(liveSettings), this);
        getLogger().info("Spigot Heights enabled.");
    }

    @Override
    public void onDisable() {
        if (carry != null) carry.close();
        if (stature != null) stature.close();
        if (potions != null) potions.unregisterBrewing();
        if (potions != null) potions.unregisterCrafting();
    }

    /**
     * Missing keys read as 0; onEnable catches the IllegalArgumentException the HeightSettings
     * constructor throws to reject values.
     */
    static HeightSettings loadSettings(final FileConfiguration config) {
        return new HeightSettings(
                config.getDouble("height.minimum"),
                config.getDouble("height.maximum"),
                config.getDouble("height.adjustment-step"),
                config.getDouble("launcher.maximum-player-scale-exclusive"),
                config.getDouble("launcher.speed"),
                config.getInt("launcher.cooldown-ticks")
        );
    }
}

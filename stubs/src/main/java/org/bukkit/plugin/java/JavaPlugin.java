/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    public void onEnable() {}

    public void onDisable() {}

    @Override public final String getName() { return name; }
    @Override public final boolean isEnabled() { return enabled; }
    public final Server getServer() { return server; }
    public final File getDataFolder() { return dataFolder; }
    public final Logger getLogger() { return logger; }

    /**
     * Finds only names the plug-in's plugin.yml declares, ignoring case, and not aliases or the
     * "plugin:command" form that Bukkit's getCommand also looks up.
     */
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** Copies config.yml out of the plug-in's jar when the data folder has none. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream resource = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (resource == null) throw new IllegalArgumentException("The plug-in's jar has no config.yml");
            Files.createDirectories(dataFolder.toPath());
            Files.copy(resource, file.toPath());
        } catch (IOException exception) {
            logger.severe("Could not save config.yml: " + exception.getMessage());
        }
    }

    public FileConfiguration getConfig() {
        // Reads only the file in the data folder, without the jar's config.yml as defaults, unlike
        // Bukkit, whose reloadConfig adds them, so a key missing from the file falls back to the
        // caller's default here.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    /** The server's part: the flag changes first, then onEnable or onDisable runs. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    /**
     * Host side: makes the plug-in that the loader's plugin.yml names, with its data folder in the
     * server's plug-ins folder and the commands it declares.
     */
    public static JavaPlugin load(Server server, ClassLoader loader) throws ReflectiveOperationException, IOException {
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream resource = loader.getResourceAsStream("plugin.yml")) {
            if (resource == null) throw new IOException("No plugin.yml");
            description.loadFromString(new String(resource.readAllBytes(), StandardCharsets.UTF_8));
        } catch (InvalidConfigurationException exception) {
            throw new IOException("Invalid plugin.yml", exception);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main", null), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.name = description.getString("name", null);
        plugin.dataFolder = new File(server.getPluginsFolder(), plugin.name);
        plugin.logger = Logger.getLogger(plugin.name);
        ConfigurationSection declared = description.getConfigurationSection("commands");
        for (String command : declared == null ? Set.<String>of() : declared.getKeys(false)) {
            PluginCommand pluginCommand = new PluginCommand(command, plugin);
            plugin.commands.put(command.toLowerCase(Locale.ROOT), pluginCommand);
            server.register(pluginCommand);
        }
        return plugin;
    }
}

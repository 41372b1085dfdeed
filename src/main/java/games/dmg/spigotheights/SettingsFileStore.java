/*
 * Saves changed height bounds by rewriting config.yml. It reads the current file, overwrites only
 * height.minimum and height.maximum, and writes the whole text back, so other keys survive.
 */
package games.dmg.spigotheights;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Writes the height bounds into config.yml and keeps its other keys. */
public final class SettingsFileStore {
    private final Path configPath;

    public SettingsFileStore(final Path configPath) {
        this.configPath = configPath;
    }

    public void save(final HeightSettings settings) throws IOException {
        final YamlConfiguration config = new YamlConfiguration();
        try {
            // A missing file starts from an empty configuration. A path that exists but cannot be
            // read, such as a directory, throws IOException from readString, so LiveHeightSettings
            // keeps its active settings.
            if (Files.exists(configPath)) config.loadFromString(Files.readString(configPath, StandardCharsets.UTF_8));
        } catch (final InvalidConfigurationException exception) {
            throw new IOException("Could not read " + configPath, exception);
        }
        config.set("height.minimum", settings.minimum());
        config.set("height.maximum", settings.maximum());
        Files.writeString(configPath, config.saveToString(), StandardCharsets.UTF_8);
    }
}

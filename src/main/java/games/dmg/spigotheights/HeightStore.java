/*
 * Keeps each player's saved scale, an optional temporary sequence (a baseline plus an expiry
 * instant) and per-source receipt flags in one YAML file, state.yml, under players.<uuid>. Readers
 * take the volatile state reference once and read from that snapshot without locking. Writers are
 * synchronized: they copy the current document, edit the copy, write it to disk through a
 * temporary file, and only then publish it. Readers therefore see either the old or the new
 * document, and a failed write leaves the in-memory state as it was.
 */
package games.dmg.spigotheights;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public final class HeightStore {
    /**
     * Holds a baseline scale and the instant the sequence ends; sequence() only returns one whose
     * baseline is finite and between 0.0625 and 16.
     */
    public record Sequence(double baseline, Instant expiresAt) { }

    private final Path statePath;
    /**
     * Volatile so that a document published by replace is visible to unsynchronized readers; the
     * shown code never edits a published document and only swaps in a new one.
     */
    private volatile YamlConfiguration state;

    public HeightStore(final File dataFolder) {
        statePath = dataFolder.toPath().resolve("state.yml");
        state = YamlConfiguration.loadConfiguration(statePath.toFile());
    }

    public Double find(final UUID playerId) {
        // Reads the field once so that contains and getDouble both look at the same document, even
        // if replace publishes a new one in between.
        final YamlConfiguration snapshot = state;
        final String path = path(playerId);
        // Returns null rather than 0 when no scale is stored, so callers can tell a player who was
        // never saved from a stored value.
        return snapshot.contains(path) ? snapshot.getDouble(path) : null;
    }

    public Sequence sequence(final UUID playerId) {
        final YamlConfiguration snapshot = state;
        final String path = temporaryPath(playerId);
        // A hand-written whole number such as 1 loads as an integer, so integer values count as a
        // baseline too; any other type means there is no sequence.
        if (!snapshot.isDouble(path + ".baseline") && !snapshot.isInt(path + ".baseline")) return null;
        final double baseline = snapshot.getDouble(path + ".baseline");
        // Out-of-range or non-finite values are treated as no sequence: for example 0.05, 20 or
        // NaN all return null.
        if (!Double.isFinite(baseline) || baseline < 0.0625 || baseline > 16.0) return null;
        try {
            // A missing expires-at falls back to an empty string, which Instant.parse rejects, so
            // it returns null in the same way as a malformed timestamp.
            return new Sequence(baseline, Instant.parse(snapshot.getString(path + ".expires-at", "")));
        } catch (final DateTimeParseException exception) {
            return null;
        }
    }

    public void save(final UUID playerId, final double scale) throws IOException {
        save(playerId, scale, null);
    }

    public boolean hasReceipt(final UUID playerId, final UUID source) {
        // Reads the live field directly; a missing key reads as false, so a receipt exists only
        // once a save with that source has succeeded.
        return state.getBoolean(receiptPath(playerId, source));
    }

    public void save(final UUID playerId, final double scale, final Sequence sequence) throws IOException {
        save(playerId, scale, sequence, null);
    }

    /**
     * Every call overwrites the scale and clears the temporary section, and rebuilds it only when
     * a sequence is given, so a null sequence ends any running one. A receipt is only ever added
     * here; forgetSource removes it.
     */
    public synchronized void save(
            final UUID playerId,
            final double scale,
            final Sequence sequence,
            final UUID source
    ) throws IOException {
        // Works on a copy so that if replace throws, the published state still holds the previous
        // values.
        final YamlConfiguration next = copy();
        next.set(path(playerId), scale);
        // Clears the whole section first so fields from an earlier sequence cannot survive next to
        // the new ones.
        next.set(temporaryPath(playerId), null);
        if (sequence != null) {
            next.set(temporaryPath(playerId) + ".baseline", sequence.baseline());
            next.set(temporaryPath(playerId) + ".expires-at", sequence.expiresAt().toString());
        }
        if (source != null) next.set(receiptPath(playerId, source), true);
        replace(next);
    }

    public synchronized void forgetSource(final UUID source) throws IOException {
        final ConfigurationSection players = state.getConfigurationSection("players");
        if (players == null) return;
        // Builds the list of receipt paths for this source under every player and keeps only those
        // present, so no write happens when nothing matches. The method is synchronized, so no
        // other writer can change state between this check and the copy.
        final List<String> paths = players.getKeys(false).stream()
                .map(player -> "players." + player + ".throwables." + source)
                .filter(state::contains)
                .toList();
        if (paths.isEmpty()) return;
        final YamlConfiguration next = copy();
        paths.forEach(path -> next.set(path, null));
        replace(next);
    }

    /**
     * Makes a deep copy by turning the document into YAML text and parsing it back.
     */
    private YamlConfiguration copy() throws IOException {
        final YamlConfiguration next = new YamlConfiguration();
        try {
            next.loadFromString(state.saveToString());
        } catch (final InvalidConfigurationException exception) {
            throw new IOException("Could not copy player state", exception);
        }
        return next;
    }

    private void replace(final YamlConfiguration next) throws IOException {
        Files.createDirectories(statePath.getParent());
        // Write to a temporary file first so a failed write never leaves a partial state file.
        final Path temporary = statePath.resolveSibling("state.yml.tmp");
        Files.writeString(temporary, next.saveToString(), StandardCharsets.UTF_8);
        try {
            // An atomic move means the file on disk is always either the old or the new version;
            // on filesystems that cannot move atomically it falls back to a plain replacing move.
            Files.move(temporary, statePath, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (final AtomicMoveNotSupportedException exception) {
            Files.move(temporary, statePath, StandardCopyOption.REPLACE_EXISTING);
        }
        // Publishes only after the file is in place, so the in-memory state never runs ahead of
        // what was saved.
        state = next;
    }

    private static String receiptPath(final UUID playerId, final UUID source) {
        return "players." + playerId + ".throwables." + source;
    }

    private static String temporaryPath(final UUID playerId) {
        return "players." + playerId + ".temporary";
    }

    private static String path(final UUID playerId) {
        return "players." + playerId + ".scale";
    }
}

/*
 * Runs player scale changes through a StatureQueue backed by one worker thread: each submit pairs
 * a step that reads the player and settings and returns a store action with a completion that
 * receives the action's result or error. The queue hands completions to a CompletionMailbox whose
 * wakeup schedules a drain on the server scheduler while the plugin is enabled, and close() drains
 * whatever is left. Potions, resume, expiry and the set command each build their action on
 * TemporaryStature or HeightStore. applyOnline then writes the resulting value to the SCALE base
 * and tells the player.
 */
package games.dmg.spigotheights;

import java.io.IOException;
import java.time.Instant;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitStatureService implements AutoCloseable {
    private final JavaPlugin plugin;
    private final Supplier<HeightSettings> settings;
    private final HeightStore store;
    private final TemporaryStature stature;
    /**
     * Tasks on this executor run one at a time.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(
            Thread.ofPlatform().name("heights-state").factory());
    private final StatureQueue queue;
    private final CompletionMailbox completions;
    /**
     * Players with an expiry restoration in flight; the completion removes them, so expireOnline
     * queues at most one per player.
     */
    private final Set<UUID> expiring = new HashSet<>();

    public BukkitStatureService(JavaPlugin plugin, Supplier<HeightSettings> settings, HeightStore store) {
        this.plugin = plugin;
        this.settings = settings;
        this.store = store;
        stature = new TemporaryStature(store);
        // Each completion schedules a drain as a server task; when scheduling is refused during
        // disable, the callbacks wait in the mailbox for close().
        completions = new CompletionMailbox(task -> {
            if (plugin.isEnabled()) {
                try {
                    plugin.getServer().getScheduler().runTask(plugin, task);
                } catch (IllegalPluginAccessException ignored) {
                    // The plugin is being disabled; completions are drained on close.
                }
            }
        });
        queue = new StatureQueue(worker, completions);
    }

    /**
     * With a non-null source the change goes through applyOnce; completed receives true on success
     * and false after a logged error.
     */
    public void temporary(UUID source, Player player, StaturePotion kind, Consumer<Boolean> completed) {
        change(player, kind, source, completed);
    }

    /**
     * The same change without a source, through drink, with no completion callback.
     */
    public void drink(Player player, StaturePotion kind) {
        change(player, kind, null, ignored -> {});
    }

    private void change(Player player, StaturePotion kind, UUID source, Consumer<Boolean> completed) {
        UUID id = player.getUniqueId();
        queue.submit(() -> {
            // Reads the base scale without modifiers and fails with IllegalStateException when the
            // player is offline, dead or lacks the attribute.
            double current = scale(requireOnline(id));
            HeightSettings limits = settings.get();
            Instant now = Instant.now();
            // ThreadLocalRandom.current() is called inside the bound function, so it belongs to
            // whichever thread runs the action.
            return () -> source == null
                    ? stature.drink(id, current, kind, limits, now, bound -> ThreadLocalRandom.current().nextInt(bound))
                    : stature.applyOnce(id, source, current, kind, limits, now,
                            bound -> ThreadLocalRandom.current().nextInt(bound));
        }, (result, error) -> {
            if (error == null) {
                // A null result means nothing to apply, yet the change still counts as completed.
                if (result != null) applyOnline(id, result);
                completed.accept(true);
            } else {
                report(id, error);
                completed.accept(false);
            }
        });
    }

    /**
     * Runs stature.resume for the player and applies the value it returns through
     * applyRestoration.
     */
    public void resume(Player player) {
        UUID id = player.getUniqueId();
        queue.submit(() -> {
            requireOnline(id);
            HeightSettings limits = settings.get();
            Instant now = Instant.now();
            return () -> stature.resume(id, limits, now);
        }, (restored, error) -> {
            if (error == null) applyRestoration(id, restored);
            else report(id, error);
        });
    }

    public void expireOnline() {
        Instant now = Instant.now();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            UUID id = player.getUniqueId();
            HeightStore.Sequence sequence = store.sequence(id);
            // Skips dead players, players with no stored sequence or one not yet expired, and
            // players whose expiry is already queued.
            if (player.isDead() || sequence == null || now.isBefore(sequence.expiresAt())
                    || !expiring.add(id)) continue;
            queue.submit(() -> {
                HeightSettings limits = settings.get();
                Instant restoredAt = Instant.now();
                // The sequence is read again when the action runs because it may have changed or
                // gone since the check above; then null is returned and nothing is applied.
                return () -> {
                    HeightStore.Sequence current = store.sequence(id);
                    return current == null || restoredAt.isBefore(current.expiresAt())
                            ? null
                            : stature.resume(id, limits, restoredAt);
                };
            }, (restored, error) -> {
                // Cleared in both outcomes so a later expiry can be queued.
                expiring.remove(id);
                if (error != null) report(id, error);
                else if (restored != null) applyRestoration(id, restored);
            });
        }
    }

    public void retireSource(UUID source) {
        // No preparation step; the action only drops the source from the store.
        queue.submit(() -> () -> {
            store.forgetSource(source);
            return null;
        }, (ignored, error) -> {
            if (error != null) {
                plugin.getLogger().warning("Could not retire throwable receipt " + source
                        + ": " + error.getMessage());
            }
        });
    }

    public void set(String name, double value, Consumer<String> reply) {
        // Exact name lookup, so partial names do not match.
        Player target = plugin.getServer().getPlayerExact(name);
        if (target == null) {
            reply.accept("No online player named '" + name + "'. Use their full name.");
            return;
        }
        UUID id = target.getUniqueId();
        queue.submit(() -> {
            requireOnline(id);
            HeightSettings limits = settings.get();
            // Exactly 1.0 is accepted even outside the limits; with limits 0.5 to 2.0, 1.0 and 1.8
            // pass while 2.5 or NaN fail with the message below.
            if (!Double.isFinite(value) || (value != 1 && (value < limits.minimum() || value > limits.maximum()))) {
                throw new IllegalArgumentException("Scale must be finite and within current limits, or exactly 1.0.");
            }
            // The value is saved before the completion applies it to the player.
            return () -> {
                store.save(id, value);
                return value;
            };
        }, (result, error) -> {
            // Validation and offline failures are shown to the sender as they are; any other
            // error, such as a failed save, is logged and answered with a generic message.
            if (error == null) {
                applyOnline(id, result);
                reply.accept("Set " + name + "'s base scale to " + result + ". Saved and active.");
            } else if (error instanceof IllegalArgumentException || error instanceof IllegalStateException) {
                reply.accept(error.getMessage());
            } else {
                report(id, error);
                reply.accept("Could not save player height. Their height is unchanged; check the server log.");
            }
        });
    }

    private Player requireOnline(UUID id) {
        Player player = plugin.getServer().getPlayer(id);
        if (player == null || !player.isOnline() || player.isDead()) {
            throw new IllegalStateException("Player is no longer available for a stature change.");
        }
        return player;
    }

    private static double scale(Player player) {
        AttributeInstance attribute = player.getAttribute(Attribute.SCALE);
        if (attribute == null) throw new IllegalStateException("Player has no scale attribute.");
        // Base value, without attribute modifiers.
        return attribute.getBaseValue();
    }

    private void applyRestoration(UUID id, double value) {
        // Pin the sequence this restoration belongs to before acknowledging it on the worker.
        HeightStore.Sequence pending = store.sequence(id);
        // Acknowledges only when the value reached the player and the pinned sequence has expired
        // by now; the worker receives that pinned sequence, not one read later.
        if (applyOnline(id, value) && pending != null && !Instant.now().isBefore(pending.expiresAt())) {
            worker.execute(() -> {
                try {
                    stature.acknowledgeRestoration(id, pending);
                } catch (IOException exception) {
                    report(id, exception);
                }
            });
        }
    }

    private boolean applyOnline(UUID id, double value) {
        Player player = plugin.getServer().getPlayer(id);
        // Returns false, changing nothing, when the plugin is disabled, the player is gone or
        // dead, or the SCALE attribute is missing.
        if (!plugin.isEnabled() || player == null || !player.isOnline() || player.isDead()) return false;
        AttributeInstance attribute = player.getAttribute(Attribute.SCALE);
        if (attribute != null) {
            attribute.setBaseValue(value);
            player.sendMessage("Your scale is now " + value + ".");
            return true;
        }
        return false;
    }

    private void report(UUID id, Exception error) {
        plugin.getLogger().warning("Could not update stature for " + id + ": " + error.getMessage());
    }

    @Override public void close() {
        // The queue and worker close first so completions from the last actions are in the mailbox
        // before it is drained on this thread.
        queue.close();
        worker.close();
        completions.drain();
    }
}

/*
 * Handles the /heights command and its tab completion. The carry subcommand is open to any player;
 * settings display, min/max bound changes and per-player scale lookup or change require the admin
 * permission. Setting a player's scale and carrying are delegated to injected functions. The
 * shorter constructors fill in defaults: a setter that replies with the message from
 * PlayerHeights.set, and a carry handler that only tells the player carrying is unavailable. Every
 * branch returns true so Bukkit never prints the plugin.yml usage; problems are reported to the
 * sender as messages instead.
 */
package games.dmg.spigotheights;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

public final class HeightsCommand implements TabExecutor {
    @FunctionalInterface
    public interface HeightSetter {
        void set(String playerName, double scale, Consumer<String> reply) throws IOException;
    }

    private static final String PERMISSION = "spigotheights.admin";
    private static final String USAGE = "Usage: /heights settings | /heights set min|max <value> | /heights player <name> [scale]";

    private final LiveHeightSettings settings;
    private final Logger logger;
    private final PlayerHeights players;
    private final HeightSetter heightSetter;
    /**
     * Receives the player and the action already lower-cased, one of CARRY_ACTIONS.
     */
    private final BiConsumer<Player, String> carry;

    public HeightsCommand(
            final LiveHeightSettings settings,
            final PlayerHeights players,
            final Logger logger
    ) {
        this(settings, players, logger, (name, value, reply) -> reply.accept(players.set(name, value)));
    }

    public HeightsCommand(
            final LiveHeightSettings settings,
            final PlayerHeights players,
            final Logger logger,
            final HeightSetter heightSetter
    ) {
        this(settings, players, logger, heightSetter, (carryingPlayer, action) ->
                carryingPlayer.sendMessage("Carrying is unavailable."));
    }

    public HeightsCommand(
            final LiveHeightSettings settings,
            final PlayerHeights players,
            final Logger logger,
            final HeightSetter heightSetter,
            final BiConsumer<Player, String> carry
    ) {
        this.settings = settings;
        this.players = players;
        this.logger = logger;
        this.heightSetter = heightSetter;
        this.carry = carry;
    }

    @Override
    public boolean onCommand(
            final CommandSender sender,
            final Command command,
            final String label,
            final String[] args
    ) {
        // Checked before the permission test so that players without admin rights can still use
        // carry.
        if (args.length > 0 && args[0].equalsIgnoreCase("carry")) {
            if (sender instanceof final Player player) {
                // Requires exactly one action, matched case-insensitively and passed on in lower
                // case: "/heights carry ACCEPT" calls carry with "accept".
                if (args.length == 2 && CARRY_ACTIONS.contains(args[1].toLowerCase(Locale.ROOT))) {
                    carry.accept(player, args[1].toLowerCase(Locale.ROOT));
                } else {
                    sender.sendMessage("Usage: /heights carry accept|decline|stop");
                }
            } else sender.sendMessage("Only players can use carry commands.");
            return true;
        }
        if (!sender.hasPermission(PERMISSION)) {
            sender.sendMessage("You do not have permission to manage Spigot Heights.");
            return true;
        }
        // Dispatches on the first word alone; playerCommand checks the argument count itself and
        // shows the usage otherwise.
        if (args.length > 0 && args[0].equalsIgnoreCase("player")) {
            return playerCommand(sender, args);
        }
        if (args.length == 1 && args[0].equalsIgnoreCase("settings")) {
            final HeightSettings current = settings.get();
            sender.sendMessage("Spigot Heights: min=" + current.minimum()
                    + ", max=" + current.maximum()
                    + ", adjustment-step=" + current.adjustmentStep()
                    + ", launcher-threshold=" + current.launcherThreshold()
                    + ", launcher-speed=" + current.launcherSpeed()
                    + ", launcher-cooldown-ticks=" + current.launcherCooldownTicks());
            return true;
        }
        // NumberFormatException is caught before IllegalArgumentException because it is a
        // subclass, so a bad number gets the number message and not the generic one.
        // Double.parseDouble accepts "NaN" and "Infinity", so rejecting those is left to setBound.
        if (args.length == 3 && args[0].equalsIgnoreCase("set") && isBound(args[1])) {
            try {
                final String bound = args[1].toLowerCase(Locale.ROOT);
                final double value = Double.parseDouble(args[2]);
                settings.setBound(bound, value);
                sender.sendMessage("Set " + bound + " to " + value
                        + ". Saved and active; existing players were not resized.");
            } catch (final NumberFormatException exception) {
                sender.sendMessage("Invalid value: enter a finite number, for example 0.2 or 3.0.");
            } catch (final IllegalArgumentException exception) {
                sender.sendMessage("Invalid settings: " + exception.getMessage());
            } catch (final IOException exception) {
                logger.warning("Could not save height settings: " + exception.getMessage());
                sender.sendMessage("Could not save settings. Active settings are unchanged; check the server log.");
            }
            return true;
        }
        sender.sendMessage(USAGE);
        return true;
    }

    private boolean playerCommand(final CommandSender sender, final String[] args) {
        // Two arguments describe a player, three set their scale; anything else shows the usage.
        if (args.length != 2 && args.length != 3) {
            sender.sendMessage(USAGE);
            return true;
        }
        try {
            if (args.length == 2) {
                sender.sendMessage(players.describe(args[1]));
            } else {
                // The scale is parsed before the setter runs, so an unparseable value never
                // reaches it.
                heightSetter.set(args[1], Double.parseDouble(args[2]), sender::sendMessage);
            }
        } catch (final NumberFormatException exception) {
            sender.sendMessage("Invalid scale: enter a finite number, for example 0.5 or 1.0.");
        } catch (final IllegalArgumentException exception) {
            sender.sendMessage(exception.getMessage());
        } catch (final IOException exception) {
            logger.warning("Could not save player height: " + exception.getMessage());
            sender.sendMessage("Could not save player height. Their height is unchanged; check the server log.");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(
            final CommandSender sender,
            final Command command,
            final String alias,
            final String[] args
    ) {
        // Mirrors onCommand's permission split: carry completions are offered before the
        // permission check, and admin words only after it.
        final boolean player = sender instanceof Player;
        if (player && args.length == 2 && args[0].equalsIgnoreCase("carry")) {
            return matching(CARRY_ACTIONS.stream(), args[1]);
        }
        if (!sender.hasPermission(PERMISSION)) {
            // Players without permission only get "carry" for the first word; a console without
            // permission gets nothing.
            return player && args.length == 1 ? matching(Stream.of("carry"), args[0]) : List.of();
        }
        if (args.length == 1) {
            return matching(player ? Stream.of("carry", "settings", "set", "player") : Stream.of("settings", "set", "player"), args[0]);
        } else if (args.length == 2 && args[0].equalsIgnoreCase("player")) {
            return matching(players.names().stream(), args[1]);
        } else if (args.length == 3 && args[0].equalsIgnoreCase("player")
                && players.names().stream().anyMatch(name -> name.equalsIgnoreCase(args[1]))) {
            final HeightSettings current = settings.get();
            return matching(
                    Stream.of(current.minimum(), current.maximum(), 0.0625, 0.2, 0.4, 0.5, 1.0, 2.0, 3.0, 16.0).distinct().sorted().filter(players::isValid).map(String::valueOf),
                    args[2]
            );
        } else if (args.length == 2 && args[0].equalsIgnoreCase("set")) {
            return matching(Stream.of("min", "max"), args[1]);
        } else if (args.length == 3 && args[0].equalsIgnoreCase("set") && isBound(args[1])) {
            final String bound = args[1].toLowerCase(Locale.ROOT);
            final HeightSettings current = settings.get();
            // Adds the launcher threshold as a candidate and keeps only the values that isValid
            // says the chosen bound would accept.
            return matching(
                    Stream.of(current.minimum(), current.maximum(), current.launcherThreshold(),
                            0.0625, 0.2, 0.4, 0.5, 1.0, 2.0, 3.0, 16.0).distinct().sorted()
                            .filter(value -> isValid(bound, value)).map(String::valueOf),
                    args[2]
            );
        }
        return List.of();
    }

    /**
     * Asks settings.candidate to build the proposed settings and treats any
     * IllegalArgumentException as rejection; nothing is saved.
     */
    private boolean isValid(final String bound, final double value) {
        try {
            settings.candidate(bound, value);
            return true;
        } catch (final IllegalArgumentException exception) {
            return false;
        }
    }

    private static boolean isBound(final String value) {
        return value.equalsIgnoreCase("min") || value.equalsIgnoreCase("max");
    }

    /**
     * Prefix match without regard to case; an empty prefix matches every candidate.
     */
    private static List<String> matching(final Stream<String> candidates, final String prefix) {
        final String normalized = prefix.toLowerCase(Locale.ROOT);
        return candidates.filter(value -> value.toLowerCase(Locale.ROOT).startsWith(normalized)).toList();
    }

    /**
     * Declared last, but as a static field it is set when the class loads, before any command or
     * completion runs.
     */
    private static final List<String> CARRY_ACTIONS = List.of("accept", "decline", "stop");
}

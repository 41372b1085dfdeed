/*
 * Starts the plug-in on a test Server for one test. It loads the class from plugin.yml, writes
 * config.yml and joins players before enabling if asked, and captures the plug-in's log messages.
 * Tests use it to run commands, read data files and advance ticks. close disables the plug-in so a
 * new harness can reopen the same folder to test a restart.
 */
package games.dmg.spigotheights;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** The stand-in server with the plug-in loaded by its plugin.yml and enabled, as a server does it. */
final class PluginHarness implements AutoCloseable {
    final Server server;
    final JavaPlugin plugin;
    final PotionRecipes potions;
    /**
     * A copy-on-write list lets records published from any thread be added while a test reads the
     * list.
     */
    final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler() {
        @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
        @Override public void flush() {}
        @Override public void close() {}
    };

    /** A config.yml, when given, is in the data folder before the start; players join before it too. */
    PluginHarness(Path folder, String config, String... earlyPlayers) throws Exception {
        server = new Server(folder.toFile());
        plugin = JavaPlugin.load(server, getClass().getClassLoader());
        if (config != null) {
            Files.createDirectories(data());
            Files.writeString(data().resolve("config.yml"), config);
        }
        for (String name : earlyPlayers) server.join(name, false);
        // The handler is attached before enabling so that enable-time messages, including a
        // configuration error, are captured.
        plugin.getLogger().addHandler(handler);
        server.getPluginManager().enablePlugin(plugin);
        potions = new PotionRecipes(plugin);
    }

    Path data() { return plugin.getDataFolder().toPath(); }

    String file(String name) {
        try {
            return Files.readString(data().resolve(name));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Joins and waits for the resumed scale. */
    Player join(String name, boolean op) {
        Player player = server.join(name, op);
        // The plug-in reports each resize with a "Your scale is now" message. Waiting for it keeps
        // later assertions from seeing the scale from before the join.
        until(() -> player.getMessages().stream().anyMatch(message -> message.startsWith("Your scale is now")));
        return player;
    }

    String run(CommandSender sender, String line) {
        server.dispatchCommand(sender, line);
        // Returns null if the sender has received no message at all.
        return last(sender);
    }

    static String last(CommandSender sender) {
        // Any sender that is not a Player is cast to ConsoleCommandSender.
        List<String> messages = sender instanceof Player player ? player.getMessages() : ((ConsoleCommandSender) sender).getMessages();
        return messages.isEmpty() ? null : messages.getLast();
    }

    static double scale(Player player) { return player.getAttribute(Attribute.SCALE).getBaseValue(); }

    /** Ticks until the condition holds, for at most 10 s, giving the stature worker time between ticks. */
    void until(BooleanSupplier condition) {
        // 10 s in nanoseconds. nanoTime is used because only elapsed time matters.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) fail("condition not reached in 10 s");
            ticks(1);
        }
    }

    void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            server.tick();
            try {
                // The 2 ms pause after each tick gives work done off the server thread, such as
                // saving and applying scales, time to finish.
                Thread.sleep(2);
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override public void close() {
        // Disabling before removing the handler lets shutdown messages still reach the log list.
        server.getPluginManager().disablePlugin(plugin);
        plugin.getLogger().removeHandler(handler);
    }
}

/* The stand-in server's host: it does a server's part for Spigot Heights and no more. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * java standin.Host PLUGIN.jar [SERVER_FOLDER]: enables the plug-in that the jar's plugin.yml
 * names, with its data in SERVER_FOLDER/plugins (default: run), and runs 20 ticks a second.
 * Standard input is read line by line and each line handled on the tick thread:
 * "join NAME [op]" brings a player online, "NAME /heights ..."
 * runs a command as that player and "/heights ..." as the console. Every message a player or the
 * console receives is printed with its receiver. At the end of input the plug-in is disabled.
 */
public final class Host {
    private static final String END = "\u0000end";

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        Server server = new Server(new File(args.length > 1 ? args[1] : "run", "plugins"));
        server.setMessageOutput(System.out::println);
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Host.class.getClassLoader());
        JavaPlugin plugin = JavaPlugin.load(server, loader);
        server.getPluginManager().enablePlugin(plugin);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = input.readLine()) != null; ) lines.add(line);
            } catch (Exception failure) {
                System.err.println("Input failed: " + failure.getMessage());
            }
            lines.add(END);
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();

        // One line a tick, as a person types; after the last, one more second for pending work.
        int ticksLeft = -1;
        while (ticksLeft != 0) {
            long started = System.nanoTime();
            String line = ticksLeft < 0 ? lines.poll() : null;
            if (END.equals(line)) ticksLeft = 20;
            else if (line != null && !line.isBlank()) handle(server, line.strip());
            server.tick();
            if (ticksLeft > 0) ticksLeft--;
            TimeUnit.NANOSECONDS.sleep(Math.max(0, 50_000_000 - (System.nanoTime() - started)));
        }
        server.getPluginManager().disablePlugin(plugin);
    }

    private static void handle(Server server, String line) {
        String[] words = line.split(" +", 2);
        if (words[0].equals("join") && words.length == 2) {
            String[] join = words[1].split(" +");
            server.join(join[0], join.length > 1 && join[1].equals("op"));
        } else if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line);
        } else if (words.length == 2 && words[1].startsWith("/")) {
            CommandSender sender = server.getPlayerExact(words[0]);
            if (sender == null) System.out.println("No online player named " + words[0]);
            else server.dispatchCommand(sender, words[1]);
        } else {
            System.out.println("Expected: join NAME [op] | NAME /heights ... | /heights ...");
        }
    }
}

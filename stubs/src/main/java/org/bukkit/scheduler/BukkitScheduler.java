/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's ticks. Tasks may be handed in from any thread; they run on the tick
 * thread, and a disabled plug-in's tasks are dropped.
 */
public final class BukkitScheduler {
    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final Server server;
    private final Queue<Task> added = new ConcurrentLinkedQueue<>();
    private final List<Task> tasks = new ArrayList<>();

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, Math.max(1, delay), Math.max(1, period));
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        Task task = new Task(plugin, runnable, server.getCurrentTick() + delay, period);
        added.add(task);
        return task;
    }

    /** Host side: runs the tasks due at this tick, in the order they were scheduled. */
    public void tick(int currentTick) {
        for (Task task; (task = added.poll()) != null; ) tasks.add(task);
        for (Task task : List.copyOf(tasks)) {
            if (!task.plugin.isEnabled()) {
                tasks.remove(task);
                continue;
            }
            if (task.due > currentTick) continue;
            try {
                task.runnable.run();
            } catch (RuntimeException failure) {
                server.getLogger().log(Level.SEVERE, "A task of " + task.plugin.getName() + " failed", failure);
            }
            if (task.period > 0) task.due += task.period;
            else tasks.remove(task);
        }
    }
}

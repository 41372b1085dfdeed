/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.scheduler;

/** A scheduled task; it ends when its plug-in is disabled. */
public interface BukkitTask {
}

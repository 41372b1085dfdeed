/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.event;

/** In the order the handlers run. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }

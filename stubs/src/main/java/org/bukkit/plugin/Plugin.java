/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.plugin;

public interface Plugin {
    String getName();
    boolean isEnabled();
}

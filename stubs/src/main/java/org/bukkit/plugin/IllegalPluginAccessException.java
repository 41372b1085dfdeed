/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    public IllegalPluginAccessException(String message) {
        super(message);
    }
}

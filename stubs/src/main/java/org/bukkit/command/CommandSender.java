/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}

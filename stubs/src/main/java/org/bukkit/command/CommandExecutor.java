/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

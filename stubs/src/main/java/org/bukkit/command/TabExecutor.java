/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.command;

public interface TabExecutor extends TabCompleter, CommandExecutor {
}

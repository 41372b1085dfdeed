/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

/** The server console: it holds every permission. */
public final class ConsoleCommandSender implements CommandSender {
    private final Server server;
    private final List<String> messages = new ArrayList<>();

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override public void sendMessage(String message) {
        messages.add(message);
        server.showMessage(getName(), message);
    }

    public List<String> getMessages() { return messages; }

    @Override public boolean hasPermission(String permission) { return true; }

    @Override public String getName() { return "CONSOLE"; }
}

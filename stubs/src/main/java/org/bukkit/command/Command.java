/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}

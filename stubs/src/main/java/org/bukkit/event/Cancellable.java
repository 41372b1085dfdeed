/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}

/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** An entity about to leave the one it rides. */
public class EntityDismountEvent extends EntityEvent implements Cancellable {
    private boolean cancelled;

    public EntityDismountEvent(Entity entity) {
        super(entity);
    }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

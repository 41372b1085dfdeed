/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** An entity leaving its world, with why. */
public class EntityRemoveEvent extends EntityEvent {
    public enum Cause { UNLOAD, PLUGIN }

    private final Cause cause;

    public EntityRemoveEvent(Entity entity, Cause cause) {
        super(entity);
        this.cause = cause;
    }

    public Cause getCause() { return cause; }
}

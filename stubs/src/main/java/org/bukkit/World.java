/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;

public final class World {
    private final Server server;
    private final UUID uid = UUID.randomUUID();
    private final List<Entity> entities = new ArrayList<>();

    World(Server server) {
        this.server = server;
    }

    public Server getServer() { return server; }

    public UUID getUID() { return uid; }

    public List<Entity> getEntities() { return List.copyOf(entities); }

    public <T> Collection<T> getEntitiesByClass(Class<T> type) {
        return entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Host side: entities add and remove themselves as they are made and removed. */
    public void add(Entity entity) { entities.add(entity); }

    public void remove(Entity entity) { entities.remove(entity); }
}

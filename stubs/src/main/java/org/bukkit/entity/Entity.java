/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/** An entity in a world; it adds itself to its location's world when made. */
public class Entity {
    private final UUID id;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private Location location;
    private Entity vehicle;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean valid = true;
    private int ticksLived;

    protected Entity(Location location, UUID id) {
        this.location = location;
        this.id = id;
        location.getWorld().add(this);
    }

    public UUID getUniqueId() { return id; }
    public Server getServer() { return getWorld().getServer(); }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isValid() { return valid; }
    public int getTicksLived() { return ticksLived; }
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public Entity getVehicle() { return vehicle; }
    public boolean isInsideVehicle() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }

    /** Moves the entity without events; Player.teleport fires one. */
    public boolean teleport(Location location) {
        // Unlike the server, which refuses to teleport an entity that has passengers or has been
        // removed, this stub always moves the entity and returns true.
        this.location = location;
        return true;
    }

    public BoundingBox getBoundingBox() {
        return BoundingBox.around(location.getX(), location.getY(), location.getZ(), 0.25, 0.25);
    }

    /** The other entities of the world whose boxes reach this one's, grown by x, y and z. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        BoundingBox area = getBoundingBox().expand(x, y, z);
        return getWorld().getEntities().stream()
                .filter(entity -> entity != this && entity.getBoundingBox().overlaps(area)).toList();
    }

    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passenger.vehicle != null || !valid || !passenger.valid) return false;
        EntityMountEvent event = new EntityMountEvent(passenger, this);
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        passenger.vehicle = this;
        passengers.add(passenger);
        return true;
    }

    public boolean leaveVehicle() {
        if (vehicle == null) return false;
        EntityDismountEvent event = new EntityDismountEvent(this);
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        vehicle.passengers.remove(this);
        vehicle = null;
        return true;
    }

    public void remove() {
        if (!valid) return;
        valid = false;
        getWorld().remove(this);
        getServer().getPluginManager().callEvent(new EntityRemoveEvent(this, EntityRemoveEvent.Cause.PLUGIN));
    }

    /** Host side: the server ages every entity once a tick. */
    public void tick() { ticksLived++; }
}

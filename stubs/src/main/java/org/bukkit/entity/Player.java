/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.BoundingBox;

/** A player, online from its join until it quits; its messages are kept and shown by the host. */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final boolean op;
    private boolean sneaking, dead, online = true;

    public Player(Location location, String name, boolean op) {
        // Offline-mode ids: the same name gets the same id in every run.
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
    }

    @Override public String getName() { return name; }

    @Override public void sendMessage(String message) {
        messages.add(message);
        getServer().showMessage(name, message);
    }

    public List<String> getMessages() { return messages; }

    /** Every permission here defaults to op, as spigotheights.admin does. */
    @Override public boolean hasPermission(String permission) { return op; }

    public boolean isOnline() { return online; }
    public boolean isDead() { return dead; }
    /** The stand-in has no beds and no game modes but survival. */
    public boolean isSleeping() { return false; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public GameMode getGameMode() { return GameMode.SURVIVAL; }

    @Override public boolean teleport(Location location) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this);
        getServer().getPluginManager().callEvent(event);
        return !event.isCancelled() && super.teleport(location);
    }

    /** A player's box grows with its scale. */
    @Override public BoundingBox getBoundingBox() {
        double scale = getAttribute(Attribute.SCALE).getValue();
        return BoundingBox.around(getLocation().getX(), getLocation().getY(), getLocation().getZ(), 0.6 * scale, 1.8 * scale);
    }

    /** Host side: the player dies, unless a handler cancels the death; a rider is dismounted. */
    public void die() {
        PlayerDeathEvent event = new PlayerDeathEvent(this);
        getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        dead = true;
        leaveVehicle();
        getPassengers().forEach(passenger -> passenger.leaveVehicle());
    }

    public void respawn() {
        dead = false;
        getServer().getPluginManager().callEvent(new PlayerRespawnEvent(this));
    }

    @Override public void remove() {
        online = false;
        super.remove();
    }
}

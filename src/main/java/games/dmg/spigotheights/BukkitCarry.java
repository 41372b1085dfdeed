/*
 * Bridges Bukkit players and events to CarryService, which decides who may carry whom and calls
 * back through the Port methods here to read player state, mount, check, dismount and message
 * players. A sneaking main-hand click on another player starts a request, and command() routes
 * accept, decline and stop. The mount and dismount listeners keep outside mounts off ride
 * participants and turn unplanned dismounts into a service check on the next tick. Teleport, quit
 * and death end the player's requests and ride through cleanup. close() sets a flag that silences
 * tick and queued checks, then stops every ride and logs any the server kept attached.
 */
package games.dmg.spigotheights;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;
import java.util.logging.Logger;

import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.entity.EntityMountEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;

public final class BukkitCarry implements Listener, CarryService.Port, AutoCloseable {
    private final Function<UUID, Player> players;
    private final Consumer<Runnable> nextTick;
    private final Logger logger;
    private final ToDoubleFunction<Player> scales;
    private final CarryService service;
    /**
     * Riders whose dismount() call is in progress; dismountEvent skips them, and a second
     * dismount() for the same rider during leaveVehicle returns false.
     */
    private final Set<UUID> dismounting = new HashSet<>();
    /**
     * Riders with a next-tick check already queued, so a burst of dismount events for one rider
     * schedules only one check.
     */
    private final Set<UUID> queuedStops = new HashSet<>();
    /**
     * Set only while mount() runs, naming the one attach that mountEvent lets through.
     */
    private UUID mountingCarrier, mountingRider;
    /**
     * Set by close(); blocks tick() and any check still queued by dismountEvent.
     */
    private boolean closed;

    public BukkitCarry(Server server, Supplier<HeightSettings> settings,
                       Consumer<Runnable> nextTick, Logger logger) {
        // Players resolve through the server lookup, scale is the effective SCALE attribute value
        // (NaN when the attribute is missing, which CarryPolicy rejects), and the clock counts
        // milliseconds from System.nanoTime.
        this(server::getPlayer, settings, nextTick, logger, player -> {
            AttributeInstance scale = player.getAttribute(Attribute.SCALE);
            return scale == null ? Double.NaN : scale.getValue();
        }, () -> System.nanoTime() / 1_000_000);
    }

    BukkitCarry(Function<UUID, Player> players, Supplier<HeightSettings> settings,
                Consumer<Runnable> nextTick, Logger logger, ToDoubleFunction<Player> scales,
                LongSupplier clock) {
        this.players = players;
        this.nextTick = nextTick;
        this.logger = logger;
        this.scales = scales;
        // The adjustment step is read from the current settings on every eligibility check, so
        // reloaded settings apply without rebuilding the service.
        this.service = new CarryService(this, () -> settings.get().adjustmentStep(), clock);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void interact(PlayerInteractEntityEvent e) {
        // Only the plain entity interaction with the main hand while sneaking starts a request.
        if (e.isCancelled() || e instanceof PlayerInteractAtEntityEvent
                || e.getHand() != EquipmentSlot.HAND || !e.getPlayer().isSneaking()
                || !(e.getRightClicked() instanceof Player target)) return;
        // Cancelled before the service answers, so the normal interaction with the target is
        // suppressed even when the request is refused.
        e.setCancelled(true);
        Player sender = e.getPlayer();
        String result = service.request(sender.getUniqueId(), target.getUniqueId());
        sender.sendMessage(result);
        // The target notice depends on this exact text from CarryService.request; its wording
        // follows the same scale order the service uses, so a larger sender is the carrier.
        if (result.equals("Carry request sent.")) {
            target.sendMessage(sender.getName() + (scales.applyAsDouble(sender) > scales.applyAsDouble(target)
                    ? " wants to carry you." : " wants to ride with you."));
        }
    }

    /**
     * Unknown actions only return the usage line and change no state.
     */
    public void command(Player player, String action) {
        UUID id = player.getUniqueId();
        String response = switch (action) {
            case "accept" -> service.accept(id);
            case "decline" -> service.decline(id);
            case "stop" -> service.stop(id);
            default -> "Usage: /heights carry accept|decline|stop";
        };
        player.sendMessage(response);
    }

    /**
     * Returns null when the UUID resolves to no player. available rules out offline, invalid,
     * dead, sleeping and spectating players; free means the player neither rides nor carries
     * anyone, which only a new request and accept require.
     */
    @Override public CarryService.State state(UUID id) {
        Player p = players.apply(id);
        if (p == null) return null;
        return new CarryService.State(scales.applyAsDouble(p),
                p.isOnline() && p.isValid() && !p.isDead() && !p.isSleeping()
                        && p.getGameMode() != GameMode.SPECTATOR,
                !p.isInsideVehicle() && p.getPassengers().isEmpty());
    }

    /**
     * Requires the same world and a squared distance of at most 16, that is within 4 blocks;
     * offsets of 3 and 3 give 9 + 9 = 18, so those players are not nearby.
     */
    @Override public boolean nearby(UUID carrier, UUID rider) {
        Player c = players.apply(carrier), r = players.apply(rider);
        return c != null && r != null && c.getWorld().getUID().equals(r.getWorld().getUID())
                && c.getLocation().toVector().distanceSquared(r.getLocation().toVector()) <= 16;
    }

    /**
     * The pair fields are set before addPassenger so mountEvent recognises this attach, and
     * cleared in finally even if the call throws. Success needs both the server's acceptance and
     * the exact shape checked by attached.
     */
    @Override public boolean mount(UUID carrier, UUID rider) {
        Player c = players.apply(carrier), r = players.apply(rider);
        if (c == null || r == null) return false;
        mountingCarrier = carrier;
        mountingRider = rider;
        try {
            return c.addPassenger(r) && attached(carrier, rider);
        } finally {
            mountingCarrier = null;
            mountingRider = null;
        }
    }

    /**
     * Only checks that the rider sits on the carrier; accept uses it to tell a partial mount from
     * no mount at all.
     */
    @Override public boolean linked(UUID carrier, UUID rider) {
        Player r = players.apply(rider);
        return r != null && r.getVehicle() != null && r.getVehicle().getUniqueId().equals(carrier);
    }

    /**
     * The full ride shape: the rider sits on the carrier in the same world, neither is stacked
     * further, and the carrier has exactly this one passenger.
     */
    @Override public boolean attached(UUID carrier, UUID rider) {
        Player c = players.apply(carrier), r = players.apply(rider);
        return c != null && r != null && r.getVehicle() != null
                && r.getVehicle().getUniqueId().equals(carrier)
                && !c.isInsideVehicle() && r.getPassengers().isEmpty()
                && c.getPassengers().size() == 1
                && c.getPassengers().getFirst().getUniqueId().equals(rider)
                && c.getWorld().getUID().equals(r.getWorld().getUID());
    }

    /**
     * Returns true when the rider is already off this carrier, so a missing or detached rider
     * counts as a completed dismount.
     */
    @Override public boolean dismount(UUID carrier, UUID rider) {
        Player r = players.apply(rider);
        // When the rider UUID no longer resolves, the rider is looked up among the carrier's
        // passengers instead.
        if (r == null) {
            Player c = players.apply(carrier);
            if (c != null) r = c.getPassengers().stream()
                    .filter(e -> e.getUniqueId().equals(rider)).filter(Player.class::isInstance)
                    .map(Player.class::cast).findFirst().orElse(null);
        }
        if (r == null || r.getVehicle() == null || !r.getVehicle().getUniqueId().equals(carrier)) return true;
        // A nested call for the same rider, made while leaveVehicle is still running, reports
        // failure instead of recursing.
        if (!dismounting.add(rider)) return false;
        // The rider stays in dismounting while leaveVehicle fires its dismount event, so
        // dismountEvent does not queue a check for this planned dismount.
        try { r.leaveVehicle(); }
        finally { dismounting.remove(rider); }
        // Check the vehicle again to see whether the server refused the dismount.
        return r.getVehicle() == null || !r.getVehicle().getUniqueId().equals(carrier);
    }

    /**
     * Messages to offline or unknown players are dropped.
     */
    @Override public void message(UUID player, String text) {
        Player p = players.apply(player);
        if (p != null && p.isOnline()) p.sendMessage(text);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void mountEvent(EntityMountEvent event) {
        UUID rider = event.getEntity().getUniqueId(), carrier = event.getMount().getUniqueId();
        // Only the exact attach performed by mount() is permitted; any other mount
        // touching a ride participant or the players being mounted is cancelled.
        boolean owned = rider.equals(mountingRider) && carrier.equals(mountingCarrier);
        if (owned) return;
        // involved covers only active rides, so a player with just a pending request can still be
        // mounted by others.
        boolean endpoint = service.involved(rider) || service.involved(carrier);
        // While mount() is attaching a pair, any other mount involving either of them, on either
        // side, is cancelled too.
        boolean touchesOwnedAction = rider.equals(mountingCarrier) || carrier.equals(mountingRider)
                || rider.equals(mountingRider) || carrier.equals(mountingCarrier);
        if (endpoint || touchesOwnedAction) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void dismountEvent(EntityDismountEvent event) {
        // At MONITOR this sees the final outcome of the dismount.
        UUID rider = event.getEntity().getUniqueId();
        // Dismounts not started by dismount() are checked once on the next tick.
        if (event.isCancelled() || dismounting.contains(rider)
                || !service.involved(rider) || closed || !queuedStops.add(rider)) return;
        // The check runs through nextTick, after the dismount has taken effect, so service.tick
        // finds the ride detached and stops it; the rider leaves queuedStops first so a later
        // dismount can queue again.
        nextTick.accept(() -> {
            queuedStops.remove(rider);
            if (!closed && !event.isCancelled()) service.tick();
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void teleportEvent(PlayerTeleportEvent event) {
        if (event.isCancelled()) return;
        Player player = event.getPlayer();
        UUID id = player.getUniqueId();
        // Any teleport drops the player's requests and ends their ride; the teleport is cancelled
        // only when the dismount was refused and the player is still in a ride.
        if (service.cleanup(id)) return;
        event.setCancelled(true);
        player.sendMessage("The server refused the dismount; stop carrying before teleporting.");
    }

    /**
     * Runs at MONITOR without ignoreCancelled and only logs when the ride could not be ended.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void quit(PlayerQuitEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        if (!service.cleanup(id)) reportUnresolved(id, "disconnect");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void death(PlayerDeathEvent e) {
        if (e.isCancelled()) return;
        UUID id = e.getEntity().getUniqueId();
        if (!service.cleanup(id)) reportUnresolved(id, "death");
    }

    private void reportUnresolved(UUID id, String cause) {
        logger.severe("Heights " + cause + ": carry involving " + id
                + " remains attached because the server refused native dismounting; "
                + "no cancellation was bypassed.");
    }

    /**
     * Ride check that does nothing after close().
     */
    public void tick() {
        if (!closed) service.tick();
    }

    @Override public void close() {
        // The flag goes first so any check already queued by dismountEvent does nothing once the
        // service is closing.
        closed = true;
        // service.close returns the number of rides still attached because the server refused
        // their dismount.
        int retained = service.close();
        if (retained != 0) logger.severe("Heights disable: " + retained + " native dismount(s) were refused by the server; no cancellation was bypassed.");
    }
}

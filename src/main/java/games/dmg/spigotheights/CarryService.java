/*
 * Keeps carry requests and active rides and decides their transitions, acting on players only
 * through Port. A request is stored for its recipient and lasts 30 seconds; accept re-checks
 * eligibility, mounts through the port and records the ride. stop, tick, cleanup and close end
 * rides, keeping a ride whenever the port refuses the dismount. tick also expires requests and
 * ends rides that lost eligibility or their attachment.
 */
package games.dmg.spigotheights;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.DoubleSupplier;
import java.util.function.LongSupplier;

public final class CarryService {
    public record State(double scale, boolean available, boolean free) {}

    public interface Port {
        State state(UUID player);
        boolean nearby(UUID first, UUID second);
        boolean mount(UUID carrier, UUID rider);
        boolean attached(UUID carrier, UUID rider);
        boolean linked(UUID carrier, UUID rider);
        boolean dismount(UUID carrier, UUID rider);
        void message(UUID player, String text);
    }

    private static final long EXPIRY_MILLIS = 30_000L;
    private final Port port;
    private final DoubleSupplier step;
    private final LongSupplier clock;
    private record Request(UUID sender, UUID recipient, UUID carrier, UUID rider, long sentAt) {}
    private record Ride(UUID carrier, UUID rider) {}
    /**
     * One pending request per recipient.
     */
    private final Map<UUID, Request> requests = new HashMap<>(); // recipient -> request
    /**
     * Each ride is stored under both participants, so one lookup serves either side and the map
     * holds two entries per ride.
     */
    private final Map<UUID, Ride> rides = new HashMap<>(); // both participants -> ride
    /**
     * Riders whose refused dismount tick has already reported.
     */
    private final Set<UUID> reportedRefusals = new HashSet<>();
    private boolean closed;

    public CarryService(Port port, DoubleSupplier step, LongSupplier clock) {
        this.port = port;
        this.step = step;
        this.clock = clock;
    }

    public String request(UUID sender, UUID recipient) {
        if (closed) return "Carrying is shutting down.";
        // Stale requests are dropped first so they no longer make a player busy.
        expireRequests();
        if (busy(sender) || busy(recipient)) return "A player already has a carry request or ride.";
        State a = port.state(sender), b = port.state(recipient);
        if (sender.equals(recipient) || a == null || b == null) return "Players are unavailable.";
        // The larger scale carries; on a tie the recipient becomes carrier and CarryPolicy then
        // rejects the pair, since it needs the carrier strictly larger.
        UUID carrier = a.scale() > b.scale() ? sender : recipient;
        UUID rider = carrier.equals(sender) ? recipient : sender;
        if (!eligible(carrier, rider, true) || !port.nearby(sender, recipient)) {
            return "Carry requires nearby, available players differing by at least three adjustment steps.";
        }
        Request request = new Request(sender, recipient, carrier, rider, clock.getAsLong());
        requests.put(recipient, request);
        port.message(recipient, "Carry request: /heights carry accept or /heights carry decline within 30 seconds.");
        return "Carry request sent.";
    }

    public String accept(UUID recipient) {
        // The request is removed up front, so any failure below also consumes it.
        Request request = requests.remove(recipient);
        if (request == null) return "No pending request.";
        // Expired at 30 000 ms or more: sent at 1 000 and accepted at 31 000 is already expired.
        if (clock.getAsLong() - request.sentAt() >= EXPIRY_MILLIS || involved(request.carrier()) || involved(request.rider())
            || !eligible(request.carrier(), request.rider(), true) || !port.nearby(request.carrier(), request.rider())) {
            return "Carry request expired or players are no longer eligible/nearby.";
        }
        boolean mounted = port.mount(request.carrier(), request.rider());
        // A failed mount that still left the rider on the carrier is recorded and then stopped,
        // because stop only acts on rides present in the map.
        if (!mounted && !port.linked(request.carrier(), request.rider())) return "The server refused the ride.";
        Ride ride = new Ride(request.carrier(), request.rider());
        rides.put(ride.carrier(), ride);
        rides.put(ride.rider(), ride);
        if (!mounted) {
            String result = stop(ride.rider());
            String message = "The server produced an invalid ride. " + result;
            // If that dismount was refused, the ride stays active and both players are told.
            if (involved(ride.rider())) notify(ride, message);
            return message;
        }
        notify(ride, "Carry started. Either player can /heights carry stop.");
        return "Carry started.";
    }

    /**
     * requireFree is false for running rides, since a riding pair is never free.
     */
    private boolean eligible(UUID carrier, UUID rider, boolean requireFree) {
        State a = port.state(carrier), b = port.state(rider);
        return a != null && b != null && a.available() && b.available()
                && (!requireFree || (a.free() && b.free()))
                && CarryPolicy.eligible(a.scale(), b.scale(), step.getAsDouble());
    }

    private boolean busy(UUID player) {
        return involved(player) || requests.values().stream().anyMatch(request ->
                request.sender().equals(player) || request.recipient().equals(player));
    }

    private void expireRequests() {
        requests.values().removeIf(request -> clock.getAsLong() - request.sentAt() >= EXPIRY_MILLIS);
    }

    public String decline(UUID recipient) {
        Request request = requests.remove(recipient);
        if (request == null) return "No pending request.";
        port.message(request.sender(), "Carry request declined.");
        return "Carry request declined.";
    }

    public String stop(UUID player) {
        // At most one pending request is cancelled, and when one is found the ride is left
        // untouched.
        Iterator<Request> requestIterator = requests.values().iterator();
        while (requestIterator.hasNext()) {
            Request request = requestIterator.next();
            if (request.sender().equals(player) || request.recipient().equals(player)) {
                requestIterator.remove();
                port.message(request.sender().equals(player) ? request.recipient() : request.sender(),
                        "Carry request cancelled.");
                return "Carry request cancelled.";
            }
        }
        Ride ride = rides.get(player);
        if (ride == null) return "No active ride.";
        // On refusal the ride keeps both map entries so a later stop or tick can retry.
        if (!port.dismount(ride.carrier(), ride.rider())) {
            return "The server refused the dismount. The ride is still active; retry /heights carry stop.";
        }
        rides.remove(ride.carrier());
        rides.remove(ride.rider());
        reportedRefusals.remove(ride.rider());
        notify(ride, "Carry ended.");
        return "Carry ended.";
    }

    private void notify(Ride ride, String message) {
        port.message(ride.carrier(), message);
        port.message(ride.rider(), message);
    }

    public void tick() {
        expireRequests();
        // Set.copyOf collapses the two entries of each ride into one and lets stop change the map
        // during the loop.
        for (Ride ride : Set.copyOf(rides.values())) {
            if (eligible(ride.carrier(), ride.rider(), false) && port.attached(ride.carrier(), ride.rider())) continue;
            String result = stop(ride.rider());
            if (involved(ride.rider())) {
                // A refused dismount is reported once per ride rather than every tick.
                if (reportedRefusals.add(ride.rider())) notify(ride, result);
            }
        }
    }

    /** Drops the player's requests and ride; returns whether the player is no longer in a ride. */
    public boolean cleanup(UUID player) {
        // Unlike stop, this drops every request involving the player without notifying the other
        // side.
        requests.values().removeIf(request -> request.sender().equals(player) || request.recipient().equals(player));
        stop(player);
        return !involved(player);
    }

    /** Stops every active ride and discards pending requests; returns the number of rides that remain. */
    public int close() {
        closed = true;
        requests.clear();
        for (Ride ride : Set.copyOf(rides.values())) stop(ride.rider());
        // Each remaining ride holds two entries, so one refused ride leaves 2 entries and returns
        // 1.
        return rides.size() / 2;
    }

    /**
     * Counts only active rides, not pending requests.
     */
    public boolean involved(UUID player) { return rides.containsKey(player); }
}

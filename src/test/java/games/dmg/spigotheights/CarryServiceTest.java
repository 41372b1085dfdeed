/*
 * Drives CarryService through a fake Port and a settable clock. The test sets each player's scale
 * and the nearness, mount and attachment answers, records every message, and marks players whose
 * dismount fails. With a step of 0.1, a (1.3) and b (1.0) are exactly three steps apart and c
 * (2.0) and d (1.5) five, so a/b and c/d are the eligible pairs.
 */
package games.dmg.spigotheights;

import static java.util.Map.entry;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class CarryServiceTest {
    static final String SENT = "Carry request sent.", NONE = "No pending request.", ENDED = "Carry ended.",
            REFUSED = "The server refused the dismount. The ride is still active; retry /heights carry stop.";
    final UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID(), d = UUID.randomUUID();
    final Port port = new Port();
    /**
     * The service reads this clock. The request names 30 seconds, and 29_999 still accepts while
     * 30_000 expires, so it counts milliseconds from a request made at 0.
     */
    long now;
    final CarryService carry = new CarryService(port, () -> 0.1, () -> now);

    static class Port implements CarryService.Port {
        final Map<UUID, CarryService.State> states = new HashMap<>();
        final Set<UUID> stuck = new HashSet<>();
        final List<Map.Entry<UUID, String>> said = new ArrayList<>();
        boolean near = true, attach = true, mountOk = true;
        List<UUID> mounted;
        public CarryService.State state(UUID p) { return states.get(p); }
        public boolean nearby(UUID x, UUID y) { return near; }
        public boolean mount(UUID x, UUID y) { mounted = List.of(x, y); return mountOk; }
        public boolean attached(UUID x, UUID y) { return attach; }
        public boolean linked(UUID x, UUID y) { return false; }
        /**
         * Dismount fails for a player in stuck. The tests add the larger player of a pair, the one
         * passed first to mount.
         */
        public boolean dismount(UUID x, UUID y) { return !stuck.contains(x); }
        public void message(UUID p, String text) { said.add(entry(p, text)); }
    }

    CarryServiceTest() {
        scale(a, 1.3);
        scale(b, 1.0);
        scale(c, 2.0);
        scale(d, 1.5);
    }

    void scale(UUID p, double s) { port.states.put(p, new CarryService.State(s, true, true)); }

    static List<Map.Entry<UUID, String>> both(UUID x, UUID y, String text) { return List.of(entry(x, text), entry(y, text)); }

    /**
     * Leaves a ride active and clears messages, so later assertions see only what follows.
     */
    void ride(UUID sender, UUID recipient) {
        assertEquals(SENT, carry.request(sender, recipient));
        assertEquals("Carry started.", carry.accept(recipient));
        port.said.clear();
    }

    @Test
    void requestAndAcceptMountTheLargerPlayer() {
        assertEquals(SENT, carry.request(b, a));
        assertEquals(List.of(entry(a, "Carry request: /heights carry accept or /heights carry decline within 30 seconds.")), port.said);
        now = 29_999;
        assertEquals("Carry started.", carry.accept(a));
        // The 1.3 player is passed first to mount even though the smaller player sent the request.
        assertEquals(List.of(a, b), port.mounted);
        String started = "Carry started. Either player can /heights carry stop.";
        // Index 0 is the request notice, so the start message to each player comes after it.
        assertEquals(both(a, b, started), port.said.subList(1, 3));
    }

    @Test
    void requestRefusals() {
        String reason = "Carry requires nearby, available players differing by at least three adjustment steps.",
                busy = "A player already has a carry request or ride.";
        assertEquals(SENT, carry.request(a, b));
        // Once a and b have a pending request, neither may be part of another, whichever side they
        // would take.
        assertEquals(busy, carry.request(c, a));
        assertEquals(busy, carry.request(b, c));
        assertEquals("Players are unavailable.", carry.request(c, c));
        // Carrying oneself, or an id with no state, is reported as unavailable rather than
        // ineligible.
        assertEquals("Players are unavailable.", carry.request(c, UUID.randomUUID()));
        // 1.8 against 2.0 is only two steps apart.
        scale(d, 1.8);
        assertEquals(reason, carry.request(c, d));
        scale(d, 1.5);
        port.near = false;
        assertEquals(reason, carry.request(c, d));
    }

    @Test
    void acceptRefusals() {
        assertEquals(NONE, carry.accept(b));
        carry.request(a, b);
        now = 30_000;
        // The expired request is dropped on this attempt, so the next accept finds nothing.
        assertEquals("Carry request expired or players are no longer eligible/nearby.", carry.accept(b));
        assertEquals(NONE, carry.accept(b));
        port.mountOk = false;
        carry.request(a, b);
        assertEquals("The server refused the ride.", carry.accept(b));
        assertFalse(carry.involved(a));
    }

    @Test
    void declineTellsTheSender() {
        carry.request(a, b);
        port.said.clear();
        assertEquals("Carry request declined.", carry.decline(b));
        assertEquals(List.of(entry(a, "Carry request declined.")), port.said);
        assertEquals(NONE, carry.accept(b));
    }

    @Test
    void stopCancelsRequestOrEndsRide() {
        carry.request(a, b);
        port.said.clear();
        assertEquals("Carry request cancelled.", carry.stop(a));
        assertEquals(List.of(entry(b, "Carry request cancelled.")), port.said);
        assertEquals(NONE, carry.accept(b));
        ride(a, b);
        port.stuck.add(a);
        // The ride stays active after a refused dismount so the stop can be retried.
        assertEquals(REFUSED, carry.stop(b));
        assertTrue(carry.involved(b));
        port.stuck.clear();
        assertEquals(ENDED, carry.stop(b));
        assertEquals(both(a, b, ENDED), port.said);
        assertFalse(carry.involved(b));
        assertEquals("No active ride.", carry.stop(a));
    }

    @Test
    void tickExpiresRequestsAndStopsBrokenRides() {
        carry.request(a, b);
        now = 30_000;
        carry.tick();
        assertEquals(NONE, carry.accept(b));
        ride(a, b);
        ride(c, d);
        carry.tick();
        assertTrue(carry.involved(b) && carry.involved(d));
        scale(b, 1.1);
        carry.tick();
        // b at 1.1 leaves a/b two steps apart, so the next tick ends that ride and tells both
        // players.
        assertEquals(both(a, b, ENDED), port.said);
        port.said.clear();
        port.attach = false;
        port.stuck.add(c);
        carry.tick();
        carry.tick();
        // With attachment lost and c stuck, two ticks still produce only one refusal notice per
        // player.
        assertEquals(both(c, d, REFUSED), port.said);
        port.stuck.clear();
        carry.tick();
        assertFalse(carry.involved(d));
    }

    @Test
    void cleanupAndClose() {
        carry.request(a, b);
        assertTrue(carry.cleanup(b));
        assertEquals(NONE, carry.accept(b));
        ride(a, b);
        ride(c, d);
        port.stuck.add(c);
        // Cleanup reports false when the dismount is refused, and true when the pending request or
        // ride ends.
        assertFalse(carry.cleanup(d));
        assertTrue(carry.cleanup(a));
        ride(a, b);
        // close is asserted to return 1 here, with a/b ridden again and c still stuck. After it,
        // new requests are refused.
        assertEquals(1, carry.close());
        assertFalse(carry.involved(a));
        assertEquals("Carrying is shutting down.", carry.request(a, b));
    }
}

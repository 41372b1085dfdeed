/*
 * Checks timed stature against a HeightStore in a temporary folder, with every time given in
 * seconds after T. Doses keep the first baseline and push the expiry on, and resume restores that
 * baseline once the expiry is reached. The stored record stays until it is acknowledged with the
 * exact sequence.
 */
package games.dmg.spigotheights;

import static games.dmg.spigotheights.StaturePotion.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemporaryStatureTest {
    static final HeightSettings SETTINGS = new HeightSettings(0.2, 3.0, 0.1, 0.5, 1.5, 40);
    static final Instant T = Instant.parse("2030-01-01T00:00:00Z");
    final UUID p = UUID.randomUUID(), k1 = UUID.randomUUID(), k2 = UUID.randomUUID();
    @TempDir
    Path dir;
    HeightStore store;
    TemporaryStature stature;

    @BeforeEach
    void open() {
        stature = new TemporaryStature(store = new HeightStore(dir.toFile()));
    }

    /**
     * The expected stored record: baseline 1.0, expiring the given number of seconds after T.
     */
    static HeightStore.Sequence seq(long seconds) { return new HeightStore.Sequence(1.0, T.plusSeconds(seconds)); }

    Double dose(UUID key, double current, long seconds) throws Exception {
        return stature.applyOnce(p, key, current, GROWTH, SETTINGS, T.plusSeconds(seconds), bound -> 0);
    }

    @Test
    void dosesKeepTheFirstBaselineUntilRestored() throws Exception {
        assertEquals(1.1, dose(k1, 1.0, 0), 1e-9);
        assertEquals(seq(300), store.sequence(p));
        // The second key raises 1.1 to 1.2 but keeps baseline 1.0; the expiry moves from 300 to
        // 200 + 300 = 500.
        assertEquals(1.2, dose(k2, 1.1, 200), 1e-9);
        assertEquals(seq(500), store.sequence(p));
        // Reusing k1 gives null and changes neither height nor record.
        assertNull(dose(k1, 1.2, 250));
        assertEquals(seq(500), store.sequence(p));
        assertEquals(1.2, store.find(p), 1e-9);
        assertEquals(1.0, stature.resume(p, SETTINGS, T.plusSeconds(500)));
        assertEquals(1.0, store.find(p));
        assertEquals(seq(500), store.sequence(p));
        // The older sequence at 499 leaves the record; only the matching one at 500 clears it.
        stature.acknowledgeRestoration(p, seq(499));
        assertEquals(seq(500), store.sequence(p));
        stature.acknowledgeRestoration(p, seq(500));
        assertNull(store.sequence(p));
    }

    @Test
    void drinkAfterExpiryStartsFromTheBaseline() throws Exception {
        dose(k1, 1.0, 0);
        // By 300 the dose has expired, so diminution starts from baseline 1.0 rather than 1.1.
        assertEquals(0.9, stature.drink(p, 1.1, DIMINUTION, SETTINGS, T.plusSeconds(300), bound -> 0), 1e-9);
        assertEquals(0.9, store.find(p), 1e-9);
        assertNull(store.sequence(p));
    }
}

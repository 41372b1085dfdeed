/*
 * Checks that HeightStore writes state.yml in its folder and that a fresh instance reads back the
 * same scale, temporary sequence and per-source receipts.
 */
package games.dmg.spigotheights;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeightStoreTest {
    static final String T = "2030-01-01T00:00:00Z";
    @TempDir
    Path dir;
    final UUID p = UUID.randomUUID(), q = UUID.randomUUID(), s1 = UUID.randomUUID(), s2 = UUID.randomUUID();

    HeightStore open() { return new HeightStore(dir.toFile()); }

    @Test
    void roundTrip() throws Exception {
        // A sequence holds a baseline scale and an expiry instant.
        HeightStore.Sequence sequence = new HeightStore.Sequence(1.0, Instant.parse(T));
        open().save(p, 1.5, sequence, s1);
        // A second instance shows the values come from the file, not from memory.
        HeightStore store = open();
        assertEquals(1.5, store.find(p));
        assertEquals(sequence, store.sequence(p));
        assertTrue(store.hasReceipt(p, s1));
        assertFalse(store.hasReceipt(p, s2));
    }

    @Test
    void damagedSequenceIsIgnored() throws Exception {
        UUID r = UUID.randomUUID(), v = UUID.randomUUID();
        String yaml = "players:\n";
        // Four hand-written entries: baselines above 16 and below 0.0625, an expiry that is not an
        // instant, and one valid entry with an integer baseline.
        for (Object[] e : new Object[][] {{p, 16.5, T}, {q, 0.06, T}, {r, 1.0, "soon"}, {v, 2, T}}) {
            yaml += "  " + e[0] + ":\n    temporary:\n      baseline: " + e[1] + "\n      expires-at: '" + e[2] + "'\n";
        }
        Files.writeString(dir.resolve("state.yml"), yaml);
        HeightStore store = open();
        for (UUID u : new UUID[] {p, q, r}) assertNull(store.sequence(u));
        // The integer 2 is read back as the baseline 2.0.
        assertEquals(new HeightStore.Sequence(2, Instant.parse(T)), store.sequence(v));
    }

    @Test
    void forgetSourceRemovesOnlyThatSource() throws Exception {
        HeightStore store = open();
        store.save(p, 1, null, s1);
        store.save(p, 1, null, s2);
        store.save(q, 1, null, s1);
        // Reopening after forgetSource shows that every player's s1 receipts were removed from the
        // file while s2's stayed.
        store.forgetSource(s1);
        store = open();
        assertFalse(store.hasReceipt(p, s1) || store.hasReceipt(q, s1));
        assertTrue(store.hasReceipt(p, s2));
    }
}

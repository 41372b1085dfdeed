package games.dmg.spigotheights;

import java.io.IOException;
import java.time.Instant;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

/**
 * Stature arithmetic around the persistence store.
 */
public final class TemporaryStature {

    private final HeightStore store;

    public TemporaryStature(HeightStore store) {
        this.store = store;
    }

    /**
     * Deliver one effect source at most once. Returns null if the source was
     * already applied to the player.
     */
    public Double applyOnce(UUID player, UUID source, double current, StaturePotion potion,
            HeightSettings settings, Instant now, IntUnaryOperator random) throws IOException {
        // A null source, as apply passes, skips the receipt check.
        if (source != null && store.hasReceipt(player, source)) return null;

        HeightStore.Sequence sequence = store.sequence(player);
        // An expired sequence restarts from its baseline rather than from the current scale.
        if (sequence != null && !now.isBefore(sequence.expiresAt())) {
            current = sequence.baseline();
            sequence = null;
        }
        // A live sequence keeps its first baseline, so repeated doses all revert to the same
        // value.
        double baseline = sequence == null ? current : sequence.baseline();
        double next = potion.scaleAfterDrinking(current, settings, random);
        // Each dose pushes the expiry to 300 seconds after now. Doses at now and now+200 s leave
        // an expiry of now+500 s.
        store.save(
                player,
                next,
                new HeightStore.Sequence(baseline, now.plusSeconds(300)),
                source);
        return next;
    }

    /** Add stature or start a new sequence. */
    public double apply(
            UUID player,
            double current,
            StaturePotion potion,
            HeightSettings settings,
            Instant now,
            IntUnaryOperator random) throws IOException {
        return applyOnce(player, null, current, potion, settings, now, random);
    }

    /**
     * Return the scale after drinking, starting from the baseline if the
     * stored sequence has expired, and save it.
     */
    public double drink(
            UUID player,
            double current,
            StaturePotion potion,
            HeightSettings settings,
            Instant now,
            IntUnaryOperator random) throws IOException {
        // Unlike applyOnce, this stores the scale alone, with no sequence or receipt.
        HeightStore.Sequence sequence = store.sequence(player);
        if (sequence != null && !now.isBefore(sequence.expiresAt())) {
            current = sequence.baseline();
        }
        double scale = potion.scaleAfterDrinking(current, settings, random);
        store.save(player, scale);
        return scale;
    }

    /**
     * Finish a completed restoration only if the stored sequence and scale
     * still match the expected restored state.
     */
    public void acknowledgeRestoration(UUID player, HeightStore.Sequence expected)
            throws IOException {
        if (expected == null || !expected.equals(store.sequence(player))) return;
        // A missing stored scale compares unequal. Double.equals also tells 0.0 from -0.0 and
        // matches NaN to NaN.
        if (!Double.valueOf(expected.baseline()).equals(store.find(player))) return;
        store.save(player, expected.baseline());
    }

    public double resume(UUID player, HeightSettings settings, Instant now)
            throws IOException {
        HeightStore.Sequence sequence = store.sequence(player);
        // Keeping the expired sequence stored lets acknowledgeRestoration match it later.
        if (sequence != null && !now.isBefore(sequence.expiresAt())) {
            // Restore the baseline while keeping the expired sequence.
            store.save(player, sequence.baseline(), sequence);
            return sequence.baseline();
        }
        // Without an expired sequence, the stored scale is passed through safeStoredScale.
        return HeightMath.safeStoredScale(store.find(player), settings);
    }
}

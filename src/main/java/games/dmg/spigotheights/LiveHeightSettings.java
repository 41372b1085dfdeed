package games.dmg.spigotheights;

import java.io.IOException;
import java.util.function.Supplier;

/** The active settings. A changed bound is saved first and made active only once saved. */
public final class LiveHeightSettings implements Supplier<HeightSettings> {
    @FunctionalInterface
    public interface Saver {
        void save(HeightSettings settings) throws IOException;
    }

    private final Saver saver;
    private volatile HeightSettings current;

    public LiveHeightSettings(final HeightSettings settings, final Saver saver) {
        this.current = settings;
        this.saver = saver;
    }

    @Override
    public HeightSettings get() {
        return current;
    }

    /** The active settings with the min or max bound replaced; invalid ones are refused. */
    public HeightSettings candidate(final String bound, final double value) {
        final HeightSettings active = current;
        return switch (bound) {
            case "min" -> new HeightSettings(value, active.maximum(), active.adjustmentStep(),
                    active.launcherThreshold(), active.launcherSpeed(), active.launcherCooldownTicks());
            case "max" -> new HeightSettings(active.minimum(), value, active.adjustmentStep(),
                    active.launcherThreshold(), active.launcherSpeed(), active.launcherCooldownTicks());
            default -> throw new IllegalArgumentException("Unknown bound: " + bound);
        };
    }

    public synchronized void setBound(final String bound, final double value) throws IOException {
        final HeightSettings next = candidate(bound, value);
        // A failed save throws here, leaving the active settings as they were.
        saver.save(next);
        current = next;
    }
}

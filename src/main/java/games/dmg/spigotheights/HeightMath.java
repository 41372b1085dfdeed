package games.dmg.spigotheights;

public final class HeightMath {
    private HeightMath() {}

    /** The scale a player gets back from a stored value when no temporary sequence has expired. */
    public static double safeStoredScale(Double stored, HeightSettings settings) {
        if (stored == null || !Double.isFinite(stored)) return 1.0;
        // Exactly 1.0 is kept even outside the configured limits.
        if (stored == 1.0) return stored;
        return Math.clamp(stored, settings.minimum(), settings.maximum());
    }
}

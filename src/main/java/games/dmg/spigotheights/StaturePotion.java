package games.dmg.spigotheights;

import java.util.function.IntUnaryOperator;

/** The stature potions and what drinking each does to a scale. */
public enum StaturePotion {
    SHIFTING("Potion of Shifting Stature"),
    GROWTH("Potion of Growth"),
    DIMINUTION("Potion of Diminution"),
    RESTORATION("Potion of Restoration");

    private final String displayName;

    StaturePotion(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /** random.applyAsInt(bound) gives 0 <= n < bound; SHIFTING grows on 0 and shrinks on 1. */
    public double scaleAfterDrinking(double current, HeightSettings settings, IntUnaryOperator random) {
        double step = settings.adjustmentStep();
        double next = switch (this) {
            case GROWTH -> current + step;
            case DIMINUTION -> current - step;
            case SHIFTING -> random.applyAsInt(2) == 0 ? current + step : current - step;
            // The normal scale, whatever the limits.
            case RESTORATION -> 1.0;
        };
        return this == RESTORATION ? next : Math.clamp(next, settings.minimum(), settings.maximum());
    }
}

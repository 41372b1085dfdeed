package games.dmg.spigotheights;

/**
 * Height limits and launcher settings, in the order loadSettings reads them. An invalid set is
 * refused with a message that names the setting.
 */
public record HeightSettings(
        double minimum,
        double maximum,
        double adjustmentStep,
        double launcherThreshold,
        double launcherSpeed,
        int launcherCooldownTicks
) {
    public HeightSettings {
        // 0.0625 to 16 is the scale range that HeightStore and the tab completion use.
        if (!Double.isFinite(minimum) || minimum < 0.0625 || minimum > 16) {
            throw new IllegalArgumentException("min must be a finite number from 0.0625 to 16.");
        }
        if (!Double.isFinite(maximum) || maximum < 0.0625 || maximum > 16) {
            throw new IllegalArgumentException("max must be a finite number from 0.0625 to 16.");
        }
        if (minimum > maximum) {
            throw new IllegalArgumentException("min must not be above max.");
        }
        if (!Double.isFinite(adjustmentStep) || adjustmentStep <= 0) {
            throw new IllegalArgumentException("adjustment-step must be a finite number above 0.");
        }
        if (!Double.isFinite(launcherThreshold) || launcherThreshold <= 0) {
            throw new IllegalArgumentException("launcher-threshold must be a finite number above 0.");
        }
        if (!Double.isFinite(launcherSpeed) || launcherSpeed <= 0) {
            throw new IllegalArgumentException("launcher-speed must be a finite number above 0.");
        }
        if (launcherCooldownTicks < 0) {
            throw new IllegalArgumentException("launcher-cooldown-ticks must not be negative.");
        }
    }
}

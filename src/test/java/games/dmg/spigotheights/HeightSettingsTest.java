/*
 * Checks that HeightSettings refuses each invalid field with a message naming it, and accepts both
 * ends of the scale range with a zero cooldown.
 */
package games.dmg.spigotheights;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HeightSettingsTest {
    static final double NAN = Double.NaN, INF = Double.POSITIVE_INFINITY;

    /**
     * Expects an IllegalArgumentException and compares its message exactly, so the message text is
     * part of what is tested.
     */
    static void refused(String message, double min, double max, double step, double threshold, double speed, int cooldown) {
        assertEquals(message, assertThrows(IllegalArgumentException.class,
                () -> new HeightSettings(min, max, step, threshold, speed, cooldown)).getMessage());
    }

    static String above(String setting) { return setting + " must be a finite number above 0."; }

    @Test
    void refusesEachInvalidSettingByName() {
        String min = "min must be a finite number from 0.0625 to 16.", max = "max must be a finite number from 0.0625 to 16.";
        refused(min, NAN, 3, 0.1, 0.5, 1.5, 40);
        // 0.0624 is just under the 0.0625 floor, and 16.01 two lines down is just over the 16
        // ceiling.
        refused(min, 0.0624, 3, 0.1, 0.5, 1.5, 40);
        refused(max, 0.2, INF, 0.1, 0.5, 1.5, 40);
        refused(max, 0.2, 16.01, 0.1, 0.5, 1.5, 40);
        // Both bounds are in range here, so only the ordering check can refuse them.
        refused("min must not be above max.", 2, 1, 0.1, 0.5, 1.5, 40);
        refused(above("adjustment-step"), 0.2, 3, 0, 0.5, 1.5, 40);
        refused(above("adjustment-step"), 0.2, 3, INF, 0.5, 1.5, 40);
        refused(above("launcher-threshold"), 0.2, 3, 0.1, NAN, 1.5, 40);
        refused(above("launcher-threshold"), 0.2, 3, 0.1, -0.5, 1.5, 40);
        refused(above("launcher-speed"), 0.2, 3, 0.1, 0.5, 0, 40);
        refused(above("launcher-speed"), 0.2, 3, 0.1, 0.5, INF, 40);
        refused("launcher-cooldown-ticks must not be negative.", 0.2, 3, 0.1, 0.5, 1.5, -1);
    }

    @Test
    void acceptsTheBoundaries() {
        // min equal to max is allowed at both ends of the range.
        assertDoesNotThrow(() -> new HeightSettings(0.0625, 0.0625, 0.1, 0.5, 1.5, 0));
        assertDoesNotThrow(() -> new HeightSettings(16, 16, 0.1, 0.5, 1.5, 0));
    }
}

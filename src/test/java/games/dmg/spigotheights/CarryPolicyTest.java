/*
 * Checks CarryPolicy.eligible, which the cases show takes a larger scale, a smaller scale and an
 * adjustment step.
 */
package games.dmg.spigotheights;

import static games.dmg.spigotheights.CarryPolicy.eligible;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CarryPolicyTest {
    @Test
    void needsThreeStepsWithRoundingTolerance() {
        // In doubles, 1.3 − 1.0 is slightly above 0.3 and 0.7 − 0.4 slightly below it, so both
        // pass only through a tolerance. 1.29 misses by 0.01.
        assertTrue(eligible(1.3, 1.0, 0.1));
        assertTrue(eligible(0.7, 0.4, 0.1));
        assertFalse(eligible(1.29, 1.0, 0.1));
    }

    @Test
    void refusesWrongOrderAndInvalidValues() {
        double nan = Double.NaN, inf = Double.POSITIVE_INFINITY;
        double[][] refused = {{1.0, 1.3, 0.1}, {1.0, Math.nextUp(1.0), 1e-17}, {1.0, 1.0, 1e-17},
            {nan, 1, 0.1}, {inf, 1, 0.1}, {2, 1, nan}, {2, 0, 0.1}, {2, -1, 0.1}, {2, 1, 0}, {2, 1, -0.1}};
        for (double[] c : refused) assertFalse(eligible(c[0], c[1], c[2]));
    }
}

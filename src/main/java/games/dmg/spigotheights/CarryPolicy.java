/*
 * Pure scale-gap rule for carrying.
 */
package games.dmg.spigotheights;

public final class CarryPolicy {
    private CarryPolicy() {}

    /**
     * Inputs must be finite and positive and the carrier strictly larger; with step 0.1, 1.5 over
     * 1.0 passes, as 0.5 ≥ 0.3.
     */
    public static boolean eligible(double carrier, double rider, double step) {
        if (!Double.isFinite(carrier) || !Double.isFinite(rider) || !Double.isFinite(step)
                || carrier <= 0 || rider <= 0 || step <= 0 || !(carrier > rider)) return false;
        double required = 3 * step;
        // Small tolerance for floating-point rounding in the difference of the two scales.
        double representationTolerance = 4 * Math.ulp(Math.max(carrier, rider));
        return Double.isFinite(required) && carrier - rider + representationTolerance >= required;
    }
}

/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.util;

public final class Vector {
    private final double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getZ() { return z; }

    public Vector multiply(double factor) { return new Vector(x * factor, y * factor, z * factor); }

    public double distanceSquared(Vector other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}

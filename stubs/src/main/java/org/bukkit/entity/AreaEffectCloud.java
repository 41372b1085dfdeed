/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.util.BoundingBox;

public class AreaEffectCloud extends Entity {
    private final float radius;
    private final int waitTime;

    public AreaEffectCloud(Location location, float radius, int waitTime) {
        super(location, UUID.randomUUID());
        this.radius = radius;
        this.waitTime = waitTime;
    }

    public float getRadius() { return radius; }
    public int getWaitTime() { return waitTime; }

    /** A flat disc's box: the radius each way, half a block high. */
    @Override public BoundingBox getBoundingBox() {
        return BoundingBox.around(getLocation().getX(), getLocation().getY(), getLocation().getZ(), 2.0 * radius, 0.5);
    }
}

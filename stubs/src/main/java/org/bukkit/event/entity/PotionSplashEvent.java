/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.event.entity;

import java.util.Collection;
import java.util.Map;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;

/** A splash potion breaking, with the intensity (0 to 1) it reaches each entity with. */
public class PotionSplashEvent extends EntityEvent implements Cancellable {
    private final Map<LivingEntity, Double> intensities;
    private boolean cancelled;

    public PotionSplashEvent(ThrownPotion potion, Map<LivingEntity, Double> intensities) {
        super(potion);
        this.intensities = intensities;
    }

    public ThrownPotion getPotion() { return (ThrownPotion) entity; }
    public Collection<LivingEntity> getAffectedEntities() { return intensities.keySet(); }
    public double getIntensity(LivingEntity entity) { return intensities.getOrDefault(entity, 0.0); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

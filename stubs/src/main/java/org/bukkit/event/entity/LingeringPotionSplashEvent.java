/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.event.entity;

import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;

/** A lingering potion breaking into its cloud. */
public class LingeringPotionSplashEvent extends EntityEvent implements Cancellable {
    private final AreaEffectCloud cloud;
    private boolean allowEmptyCreation;
    private boolean cancelled;

    public LingeringPotionSplashEvent(ThrownPotion potion, AreaEffectCloud cloud) {
        super(potion);
        this.cloud = cloud;
    }

    @Override public ThrownPotion getEntity() { return (ThrownPotion) entity; }
    public AreaEffectCloud getAreaEffectCloud() { return cloud; }
    /** Whether the cloud is kept even when the potion has no vanilla effects. */
    public boolean allowsEmptyCreation() { return allowEmptyCreation; }
    public void allowsEmptyCreation(boolean allow) { allowEmptyCreation = allow; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

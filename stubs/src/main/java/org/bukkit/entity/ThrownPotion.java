/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.inventory.ItemStack;

public class ThrownPotion extends Entity {
    private final ItemStack item;

    public ThrownPotion(Location location, ItemStack item) {
        super(location, UUID.randomUUID());
        this.item = item.clone();
    }

    public ItemStack getItem() { return item.clone(); }

    /**
     * Host side: the potion breaks where it is, then is removed. A splash potion reaches the living
     * entities within 4 blocks, the nearer the fuller. A lingering one leaves a cloud of radius 3;
     * the stand-in's potions carry no vanilla effects, so the cloud stays only if a handler allows
     * an empty one.
     */
    public void splash() {
        if (item.getType() == Material.LINGERING_POTION) {
            AreaEffectCloud cloud = new AreaEffectCloud(getLocation(), 3, 10);
            LingeringPotionSplashEvent event = new LingeringPotionSplashEvent(this, cloud);
            getServer().getPluginManager().callEvent(event);
            if (event.isCancelled() || !event.allowsEmptyCreation()) cloud.remove();
        } else {
            Map<LivingEntity, Double> intensities = new LinkedHashMap<>();
            for (Entity entity : getWorld().getEntities()) {
                double distance = Math.sqrt(entity.getLocation().toVector().distanceSquared(getLocation().toVector()));
                if (entity instanceof LivingEntity living && distance < 4) intensities.put(living, 1 - distance / 4);
            }
            getServer().getPluginManager().callEvent(new PotionSplashEvent(this, intensities));
        }
        remove();
    }
}

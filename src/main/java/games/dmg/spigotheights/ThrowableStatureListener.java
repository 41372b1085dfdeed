/*
 * Turns stature splash and lingering potions into stature changes for players through the Effects
 * callback. Splash events and cloud-apply events both lead to applyOnce. It blocks a second
 * delivery while one is in flight using an in-memory pending set, and after success using a
 * per-player flag in the source entity's persistent data. Lingering clouds are tagged with the
 * potion's name when created. tickCloud builds apply events for tagged clouds itself, so onCloud
 * receives the players to affect.
 */
package games.dmg.spigotheights;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Applies stature from splash and lingering potions.
 *
 * <p>A receipt in the source entity's persistent data makes each delivery to a
 * player happen at most once.
 */
public final class ThrowableStatureListener implements Listener {

    @FunctionalInterface
    public interface Effects {
        /**
         * done receives true when the effect took, which records the receipt, or false, which lets
         * a later hit try again.
         */
        void apply(UUID source, Player player, StaturePotion potion, Consumer<Boolean> done);
    }

    private record Delivery(UUID source, UUID player) {}

    private final PotionRecipes potions;
    private final NamespacedKey cloudKindKey;
    private final Effects effects;
    private final Set<Delivery> pending = new HashSet<>();

    public ThrowableStatureListener(
            PotionRecipes potions, NamespacedKey cloudKindKey, Effects effects) {
        this.potions = potions;
        this.cloudKindKey = cloudKindKey;
        this.effects = effects;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSplash(PotionSplashEvent event) {
        if (event.isCancelled()
                || event.getPotion().getItem().getType() != Material.SPLASH_POTION) return;
        StaturePotion potion = potions.identify(event.getPotion().getItem());
        if (potion == null) return;

        for (LivingEntity entity : event.getAffectedEntities()) {
            if (!(entity instanceof Player player) || event.getIntensity(entity) <= 0.0) continue;
            applyOnce(event.getPotion(), player, potion);
        }
    }

    private void applyOnce(Entity source, Player player, StaturePotion potion) {
        PersistentDataContainer data = source.getPersistentDataContainer();
        // The receipt key is per player and lives on the source entity, so a player can still be
        // hit once by each different potion or cloud.
        NamespacedKey receipt = new NamespacedKey(
                cloudKindKey.getNamespace(), "hit_" + player.getUniqueId());
        Delivery delivery = new Delivery(source.getUniqueId(), player.getUniqueId());
        // pending.add fails for a delivery still awaiting its callback, which stops a cloud's next
        // pass from applying again before the first result is known.
        if (data.has(receipt) || !player.isOnline() || player.isDead()
                || !pending.add(delivery)) {
            return;
        }
        try {
            effects.apply(source.getUniqueId(), player, potion, success -> {
                pending.remove(delivery);
                // Only a successful effect writes the receipt. A failed one just leaves pending,
                // so the source may try again.
                if (success) data.set(receipt, PersistentDataType.BYTE, (byte) 1);
            });
        } catch (RuntimeException failure) {
            pending.remove(delivery);
            throw failure;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLingering(LingeringPotionSplashEvent event) {
        if (event.isCancelled()
                || event.getEntity().getItem().getType() != Material.LINGERING_POTION) return;
        StaturePotion potion = potions.identify(event.getEntity().getItem());
        if (potion == null) return;

        // Allowing an empty cloud keeps it from being dropped when the item has no vanilla
        // effects, so the tag below has an entity to sit on.
        event.allowsEmptyCreation(true);
        event.getAreaEffectCloud().getPersistentDataContainer()
                .set(cloudKindKey, PersistentDataType.STRING, potion.name());
    }

    /** Advance one verified stature cloud, bypassing vanilla spatial ticking. */
    public void tickCloud(AreaEffectCloud cloud, Consumer<AreaEffectCloudApplyEvent> dispatch) {
        if (!cloud.isValid() || cloudKind(cloud) == null
                || cloud.getTicksLived() < cloud.getWaitTime()) return;

        double radius = cloud.getRadius();
        if (radius < 0.5) return;

        Location center = cloud.getLocation();
        List<LivingEntity> targets = new ArrayList<>();
        // The box query is only a coarse filter. Players also need a bounding-box overlap with the
        // cloud and a horizontal distance within the radius. With radius 3, a player 2 blocks off
        // on both x and z gives 8 ≤ 9 and is kept. A player 2.5 and 2 blocks off gives 10.25 and
        // is skipped.
        for (Entity entity : cloud.getNearbyEntities(radius, 0.5, radius)) {
            if (!(entity instanceof Player player) || !player.isOnline() || player.isDead()
                    || player.getGameMode() == GameMode.SPECTATOR
                    || hasReceipt(cloud, player)
                    || !cloud.getBoundingBox().overlaps(player.getBoundingBox())) {
                continue;
            }
            Location location = player.getLocation();
            double dx = location.getX() - center.getX();
            double dz = location.getZ() - center.getZ();
            if (dx * dx + dz * dz <= radius * radius) targets.add(player);
        }

        // The event goes through the dispatcher, so other listeners may cancel it or change its
        // affected list before onCloud acts at MONITOR.
        if (!targets.isEmpty()) dispatch.accept(new AreaEffectCloudApplyEvent(cloud, targets));
    }

    private boolean hasReceipt(Entity source, Player player) {
        // Counting pending deliveries as received keeps a tick from targeting a player whose
        // effect is still being applied.
        return pending.contains(new Delivery(source.getUniqueId(), player.getUniqueId()))
                || source.getPersistentDataContainer().has(
                        new NamespacedKey(
                                cloudKindKey.getNamespace(),
                                "hit_" + player.getUniqueId()
                        )
                );
    }

    /**
     * Tells StatureClouds which removed entities were stature sources: tagged clouds, and thrown
     * potions whose item is a stature potion.
     */
    boolean isStatureSource(Entity source) {
        return (source instanceof AreaEffectCloud cloud && cloudKind(cloud) != null)
                || (source instanceof ThrownPotion thrown
                && potions.identify(thrown.getItem()) != null);
    }

    StaturePotion cloudKind(AreaEffectCloud cloud) {
        PersistentDataContainer data = cloud.getPersistentDataContainer();
        if (!data.has(cloudKindKey, PersistentDataType.STRING)) return null;
        try {
            // A stored name that matches no StaturePotion constant makes the cloud count as
            // untagged.
            return StaturePotion.valueOf(data.get(cloudKindKey, PersistentDataType.STRING));
        } catch (IllegalArgumentException stale) {
            return null;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCloud(AreaEffectCloudApplyEvent event) {
        if (event.isCancelled()) return;
        StaturePotion potion = cloudKind(event.getEntity());
        if (potion == null) return;

        for (LivingEntity entity : event.getAffectedEntities()) {
            if (entity instanceof Player player) applyOnce(event.getEntity(), player, potion);
        }
    }
}

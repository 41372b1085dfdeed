/*
 * Keeps a UUID-keyed map of loaded area-effect clouds that carry a stature tag, and advances them
 * each time tick is called. Clouds enter the map from a scan of every world at construction, from
 * lingering splashes and from entity loads. Unloads only drop them from the map. Any other removal
 * of a stature cloud or thrown potion also passes its UUID to retire. tick hands each still-valid
 * cloud to the listener's tickCloud, with the plugin manager as the event dispatcher.
 */
package games.dmg.spigotheights;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Server;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRemoveEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.event.world.EntitiesUnloadEvent;

/**
 * Owns stable server references to every active stature cloud.
 */
public final class StatureClouds implements Listener {

    private final Server server;
    private final ThrowableStatureListener listener;
    private final Consumer<UUID> retire;
    private final Map<UUID, AreaEffectCloud> clouds = new HashMap<>();

    public StatureClouds(Server server, ThrowableStatureListener listener, Consumer<UUID> retire) {
        this.server = server;
        this.listener = listener;
        this.retire = retire;
        server.getWorlds().forEach(world -> world.getEntitiesByClass(AreaEffectCloud.class).forEach(this::track));
    }

    private void track(Entity entity) {
        if (entity instanceof AreaEffectCloud cloud && listener.cloudKind(cloud) != null) {
            clouds.put(cloud.getUniqueId(), cloud);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCreate(LingeringPotionSplashEvent event) {
        // Running at MONITOR, after onLingering has tagged the cloud at HIGHEST, lets track see
        // the stature tag.
        if (!event.isCancelled()) track(event.getAreaEffectCloud());
    }

    @EventHandler
    public void onLoad(EntitiesLoadEvent event) {
        event.getEntities().forEach(this::track);
    }

    @EventHandler
    public void onUnload(EntitiesUnloadEvent event) {
        event.getEntities().forEach(entity -> clouds.remove(entity.getUniqueId()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRemove(EntityRemoveEvent event) {
        // Unloads are left to onUnload, so retire runs only for entities removed for any other
        // cause.
        if (event.getCause() != EntityRemoveEvent.Cause.UNLOAD
                && listener.isStatureSource(event.getEntity())) {
            clouds.remove(event.getEntity().getUniqueId());
            retire.accept(event.getEntity().getUniqueId());
        }
    }

    public void tick() {
        clouds.values().removeIf(cloud -> !cloud.isValid());
        // Iterating a copy lets handlers of the dispatched event change the map without disturbing
        // the loop.
        for (AreaEffectCloud cloud : List.copyOf(clouds.values())) {
            listener.tickCloud(cloud, server.getPluginManager()::callEvent);
        }
    }
}

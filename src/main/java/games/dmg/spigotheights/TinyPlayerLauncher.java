/*
 * Handles a plain right-click on a player. If the target's scale is under the launcher threshold
 * and the clicker's cooldown has passed, it cancels the click and sets the target's velocity to
 * the clicker's facing direction times the launcher speed. Settings are read on each click.
 */
package games.dmg.spigotheights;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Launches a player below the launcher threshold along the clicker's view. The sneaking click is
 * BukkitCarry's carry request, so only the plain one launches.
 */
public final class TinyPlayerLauncher implements Listener {
    private final Supplier<HeightSettings> settings;
    /** The server tick of each clicker's last launch. */
    private final Map<UUID, Integer> launchedAt = new HashMap<>();

    public TinyPlayerLauncher(Supplier<HeightSettings> settings) {
        this.settings = settings;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void interact(PlayerInteractEntityEvent e) {
        // Off-hand events and the at-entity subtype are dropped so that one click is handled once.
        // Sneaking clicks are left for carrying.
        if (e.isCancelled() || e instanceof PlayerInteractAtEntityEvent
                || e.getHand() != EquipmentSlot.HAND || e.getPlayer().isSneaking()
                || !(e.getRightClicked() instanceof Player target)) return;
        HeightSettings current = settings.get();
        AttributeInstance scale = target.getAttribute(Attribute.SCALE);
        // getValue is the effective scale. The strict comparison leaves a target exactly at the
        // threshold alone, and a NaN scale fails it too.
        if (scale == null || !(scale.getValue() < current.launcherThreshold())) return;
        Player launcher = e.getPlayer();
        int now = launcher.getServer().getCurrentTick();
        Integer last = launchedAt.get(launcher.getUniqueId());
        // With a cooldown of 40, a launch at tick 100 blocks a click at tick 139 (39 < 40) and
        // allows one at tick 140.
        if (last != null && now - last < current.launcherCooldownTicks()) return;
        e.setCancelled(true);
        launchedAt.put(launcher.getUniqueId(), now);
        target.setVelocity(launcher.getLocation().getDirection().multiply(current.launcherSpeed()));
    }
}

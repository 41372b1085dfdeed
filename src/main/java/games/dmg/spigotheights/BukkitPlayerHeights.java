/*
 * Gives PlayerHeights live access to online players; the Online it returns reads and writes the
 * scale attribute's base value through method references, so each call sees the current value.
 */
package games.dmg.spigotheights;

import java.util.List;

import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/** Adapts the server's online players to PlayerHeights. */
public final class BukkitPlayerHeights {
    private final Server server;

    public BukkitPlayerHeights(final Server server) {
        this.server = server;
    }

    public PlayerHeights.Online find(final String name) {
        final Player player = server.getPlayerExact(name);
        // A missing player and a player without a scale attribute both yield null, which
        // PlayerHeights.online turns into its no-online-player message.
        final AttributeInstance scale = player == null ? null : player.getAttribute(Attribute.SCALE);
        if (scale == null) return null;
        return new PlayerHeights.Online(player.getUniqueId(), scale::getBaseValue, scale::setBaseValue);
    }

    public List<String> names() {
        return server.getOnlinePlayers().stream().map(Player::getName).toList();
    }
}

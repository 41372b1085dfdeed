package games.dmg.spigotheights;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The admin's view of players' heights. All player access goes through find and names, so this
 * class stays free of the server API.
 */
public final class PlayerHeights {
    /** An online player: the id, the live base scale and a way to apply a new one. */
    public record Online(UUID id, DoubleSupplier scale, DoubleConsumer apply) {}

    private final LiveHeightSettings settings;
    private final HeightStore store;
    private final Function<String, Online> find;
    private final Supplier<Collection<String>> names;

    public PlayerHeights(
            final LiveHeightSettings settings,
            final HeightStore store,
            final Function<String, Online> find,
            final Supplier<Collection<String>> names
    ) {
        this.settings = settings;
        this.store = store;
        this.find = find;
        this.names = names;
    }

    public Collection<String> names() {
        return names.get();
    }

    /** Exactly 1.0 is accepted even outside the configured limits, as BukkitStatureService.set does. */
    public boolean isValid(final double scale) {
        final HeightSettings limits = settings.get();
        return Double.isFinite(scale) && (scale == 1 || (scale >= limits.minimum() && scale <= limits.maximum()));
    }

    public String describe(final String name) {
        final Online player = online(name);
        final Double saved = store.find(player.id());
        return name + ": base scale " + player.scale().getAsDouble() + ", saved "
                + (saved == null ? "none" : saved) + ".";
    }

    public String set(final String name, final double scale) throws IOException {
        final Online player = online(name);
        if (!isValid(scale)) {
            throw new IllegalArgumentException("Scale must be finite and within current limits, or exactly 1.0.");
        }
        store.save(player.id(), scale);
        player.apply().accept(scale);
        return "Set " + name + "'s base scale to " + scale + ". Saved and active.";
    }

    private Online online(final String name) {
        final Online player = find.apply(name);
        if (player == null) throw new IllegalArgumentException("No online player named '" + name + "'. Use their full name.");
        return player;
    }
}

/*
 * Forwards stature events to callbacks supplied by its owner: drinking a stature potion goes to
 * drink, and joining or respawning goes to resume. It also hides the result of the shifting
 * crafting recipe unless an Awkward potion sits in the centre slot of the grid.
 */
package games.dmg.spigotheights;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

/**
 * Routes lifecycle and item events to the owning main-thread coordinator.
 */
public final class StatureListener implements Listener {

    private final PotionRecipes potions;
    private final BiConsumer<Player, StaturePotion> drink;
    private final Consumer<Player> resume;
    private final Consumer<Runnable> nextTick;

    public StatureListener(
            PotionRecipes potions,
            BiConsumer<Player, StaturePotion> drink,
            Consumer<Player> resume,
            Consumer<Runnable> nextTick) {
        this.potions = potions;
        this.drink = drink;
        this.resume = resume;
        this.nextTick = nextTick;
    }

    /** Expose the shifting recipe only while its Awkward-potion input is present. */
    @EventHandler
    public void onCraftPrepare(PrepareItemCraftEvent event) {
        Recipe recipe = event.getRecipe();
        if (!(recipe instanceof Keyed keyed)
                || !keyed.getKey().equals(potions.shiftingKey())) return;

        ItemStack[] matrix = event.getInventory().getMatrix();
        // Index 4 is the centre of a 3x3 matrix. A 2x2 grid has only four slots, so it never shows
        // the result.
        if (matrix.length < 5 || !potions.isAwkwardPotion(matrix[4])) event.getInventory().setResult(null);
    }

    /** Hand a drunk stature potion to the coordinator once the consumption is final. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        // Only drinkable POTION items count here; splash and lingering forms reach stature through
        // the throwable listener instead.
        if (event.isCancelled() || event.getItem().getType() != Material.POTION) return;
        StaturePotion potion = potions.identify(event.getItem());
        if (potion != null) drink.accept(event.getPlayer(), potion);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        resume.accept(event.getPlayer());
    }

    /**
     * Bukkit fires the respawn event before the player is placed back in the world, so resume is
     * deferred rather than called directly.
     */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        // Resume on the following tick.
        nextTick.accept(() -> resume.accept(event.getPlayer()));
    }
}

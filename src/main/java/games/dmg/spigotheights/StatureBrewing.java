/*
 * Keeps stature potions on the vanilla splash and lingering brewing path. At lowest priority, a
 * result that still equals its stature input is replaced by a copy of that input. At highest
 * priority, convert turns each unchanged single stature potion into its splash form for gunpowder
 * or its lingering form for dragon's breath. A failure in either pass cancels the brew and then
 * rethrows.
 */
package games.dmg.spigotheights;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Enforces the vanilla one-potion-at-a-time brewing form around stature items.
 */
public final class StatureBrewing implements Listener {

    private final PotionRecipes potions;

    public StatureBrewing(PotionRecipes potions) {
        this.potions = potions;
    }

    /** Replace results equal to their stature input with a copy of that input. */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void detachResults(BrewEvent event) {
        if (event.isCancelled()) return;
        try {
            // The results list can hold fewer than three entries, so only the slots present in
            // both lists are compared.
            for (int i = 0; i < Math.min(3, event.getResults().size()); i++) {
                ItemStack source = event.getContents().getItem(i);
                if (potions.identify(source) != null && source.equals(event.getResults().get(i))) {
                    event.getResults().set(i, source.clone());
                }
            }
        } catch (RuntimeException failure) {
            event.setCancelled(true);
            throw failure;
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void brew(BrewEvent event) {
        try {
            convert(event);
        } catch (RuntimeException failure) {
            event.setCancelled(true);
            throw failure;
        }
    }

    private void convert(BrewEvent event) {
        ItemStack ingredient = event.getContents().getIngredient();
        if (event.isCancelled() || ingredient == null) return;

        Material from;
        Material to;
        if (ingredient.getType() == Material.GUNPOWDER) {
            from = Material.POTION;
            to = Material.SPLASH_POTION;
        } else if (ingredient.getType() == Material.DRAGON_BREATH) {
            from = Material.SPLASH_POTION;
            to = Material.LINGERING_POTION;
        } else {
            return;
        }

        for (int i = 0; i < 3; i++) {
            ItemStack source = event.getContents().getItem(i);
            StaturePotion potion = potions.identify(source);
            if (potion == null || source.getType() != from) continue;
            // A stature source of more than one item, or one with no matching result slot, has no
            // single-item form to produce, so the whole brew is cancelled.
            if (i >= event.getResults().size() || source.getAmount() != 1) {
                event.setCancelled(true);
                return;
            }

            ItemStack result = event.getResults().get(i);
            if (result == null || result.getType() != to || result.getAmount() != 1
                    || potions.identify(result) != potion) {
                // A result identical to its source means nothing converted it, so the stature form
                // is built here. Any other result was changed elsewhere, so the brew is cancelled
                // instead. For example, gunpowder over a single stature POTION whose result still
                // equals it gets a new SPLASH_POTION of that potion.
                if (!source.equals(result)) {
                    event.setCancelled(true);
                    return;
                }
                event.getResults().set(i, potions.create(potion, to));
            }
        }
    }
}

/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.inventory;

import java.util.function.Predicate;

/** What a recipe slot accepts. */
@FunctionalInterface
public interface RecipeChoice extends Predicate<ItemStack> {
    /** An item like this one, whatever the amount. */
    final class ExactChoice implements RecipeChoice {
        private final ItemStack choice;

        public ExactChoice(ItemStack choice) {
            this.choice = choice.clone();
        }

        @Override public boolean test(ItemStack item) { return choice.isSimilar(item); }
    }
}

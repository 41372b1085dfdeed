/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package io.papermc.paper.potion;

import java.util.function.Predicate;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;

/** A brewing recipe: an input bottle and an ingredient give the result. */
public class PotionMix {
    private final NamespacedKey key;
    private final ItemStack result;
    private final RecipeChoice input;
    private final RecipeChoice ingredient;

    public PotionMix(NamespacedKey key, ItemStack result, RecipeChoice input, RecipeChoice ingredient) {
        this.key = key;
        this.result = result.clone();
        this.input = input;
        this.ingredient = ingredient;
    }

    public static RecipeChoice createPredicateChoice(Predicate<? super ItemStack> predicate) {
        return predicate::test;
    }

    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }
    public RecipeChoice getInput() { return input; }
    public RecipeChoice getIngredient() { return ingredient; }
}

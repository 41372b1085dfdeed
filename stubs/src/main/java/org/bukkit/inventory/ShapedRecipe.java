/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** Rows of ingredient letters; a space is an empty slot. */
public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();
    private String[] rows = new String[0];

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result.clone(); }

    public ShapedRecipe shape(String... rows) {
        this.rows = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char letter, Material material) {
        return setIngredient(letter, item -> item != null && item.getType() == material);
    }

    public ShapedRecipe setIngredient(char letter, RecipeChoice choice) {
        ingredients.put(letter, choice);
        return this;
    }

    /** Host side: whether a 3x3 grid, row by row, holds this shape from its top left corner. */
    public boolean matches(ItemStack[] grid) {
        for (int slot = 0; slot < 9; slot++) {
            int row = slot / 3, column = slot % 3;
            char letter = row < rows.length && column < rows[row].length() ? rows[row].charAt(column) : ' ';
            ItemStack item = slot < grid.length ? grid[slot] : null;
            boolean empty = item == null || item.getType() == Material.AIR;
            if (letter == ' ' ? !empty : !ingredients.get(letter).test(item)) return false;
        }
        return true;
    }
}

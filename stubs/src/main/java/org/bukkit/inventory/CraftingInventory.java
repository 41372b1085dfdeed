/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.inventory;

/** A crafting grid and its result slot. */
public class CraftingInventory {
    private final ItemStack[] matrix;
    private ItemStack result;

    public CraftingInventory(ItemStack[] matrix, ItemStack result) {
        this.matrix = matrix.clone();
        this.result = result;
    }

    public ItemStack[] getMatrix() { return matrix.clone(); }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack result) { this.result = result; }
}

/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.inventory;

/** A brewing stand: bottle slots 0 to 2 and the ingredient in slot 3. */
public class BrewerInventory {
    private final ItemStack[] items = new ItemStack[4];

    public BrewerInventory(ItemStack ingredient, ItemStack... bottles) {
        System.arraycopy(bottles, 0, items, 0, Math.min(3, bottles.length));
        items[3] = ingredient;
    }

    public ItemStack getItem(int index) { return items[index]; }
    public void setItem(int index, ItemStack item) { items[index] = item; }
    public ItemStack getIngredient() { return items[3]; }
}

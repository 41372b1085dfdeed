/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.inventory.meta;

import java.util.Objects;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's name and data; items hand out copies of it. */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private PersistentDataContainer data = new PersistentDataContainer();

    public void displayName(Component displayName) { this.displayName = displayName; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Objects.equals(displayName, ((ItemMeta) other).displayName)
                && data.equals(((ItemMeta) other).data);
    }

    @Override public int hashCode() { return Objects.hash(displayName, data); }
}

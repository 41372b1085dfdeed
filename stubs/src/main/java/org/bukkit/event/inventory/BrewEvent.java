/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

/** A brew about to finish; handlers may change the results, one per bottle slot, or cancel it. */
public class BrewEvent extends Event implements Cancellable {
    private final BrewerInventory contents;
    private final List<ItemStack> results;
    private boolean cancelled;

    public BrewEvent(BrewerInventory contents, List<ItemStack> results) {
        this.contents = contents;
        this.results = results;
    }

    public BrewerInventory getContents() { return contents; }
    public List<ItemStack> getResults() { return results; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}

/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.potion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.potion.PotionMix;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

/** The server's brewing mixes, by key. */
public class PotionBrewer {
    private final Server server;
    private final Map<NamespacedKey, PotionMix> mixes = new LinkedHashMap<>();

    public PotionBrewer(Server server) {
        this.server = server;
    }

    public void addPotionMix(PotionMix mix) { mixes.put(mix.getKey(), mix); }

    public void removePotionMix(NamespacedKey key) { mixes.remove(key); }

    /**
     * Host side: one brew. Each bottle that a mix fits with this ingredient becomes the mix's
     * result, the others stay; BrewEvent handlers may change the results or cancel. Returns whether
     * it brewed; a brew uses one ingredient.
     */
    public boolean brew(BrewerInventory stand) {
        ItemStack ingredient = stand.getIngredient();
        List<ItemStack> results = new ArrayList<>();
        boolean fits = false;
        for (int slot = 0; slot < 3; slot++) {
            ItemStack bottle = stand.getItem(slot);
            PotionMix mix = bottle == null || ingredient == null ? null : mixes.values().stream()
                    .filter(candidate -> candidate.getInput().test(bottle) && candidate.getIngredient().test(ingredient))
                    .findFirst().orElse(null);
            fits |= mix != null;
            results.add(mix == null ? bottle : mix.getResult());
        }
        if (!fits) return false;
        BrewEvent event = new BrewEvent(stand, results);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        for (int slot = 0; slot < 3; slot++) stand.setItem(slot, results.get(slot));
        ingredient.setAmount(ingredient.getAmount() - 1);
        return true;
    }
}

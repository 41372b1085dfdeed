/*
 * Builds the four stature potion items and registers shaped crafting recipes and brewing mixes for
 * them. Each item carries its kind as a string in persistent data under potionKindKey, and
 * identify reads that tag back. The display name and color are not used to identify an item.
 * Shifting is crafted from amethyst, chorus fruit and a plain potion; the other three need an
 * exact shifting potion in the centre. Brewing turns each kind's drinkable potion into a splash
 * potion with gunpowder, and the splash potion into a lingering one with dragon's breath. Every
 * registration removes its key first, so calling register again replaces entries, and the
 * unregister methods remove the same keys.
 */
package games.dmg.spigotheights;

import io.papermc.paper.potion.PotionMix;

import java.util.Locale;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionBrewer;
import org.bukkit.potion.PotionType;

public final class PotionRecipes {
    /**
     * Each letter in these rows is bound to an ingredient by the setIngredient calls in the
     * matching register method.
     */
    static final String[] SHIFTING_SHAPE = {"ACA", "AWA", "ACA"};
    static final String[] GROWTH_SHAPE = {"GAG", "ASA", "GRG"};
    static final String[] DIMINUTION_SHAPE = {"GAG", "ASA", "GFG"};
    static final String[] RESTORATION_SHAPE = {"GAG", "ASA", "GUG"};

    private final Server server;
    private final NamespacedKey potionKindKey;
    /**
     * Supplies a fresh ItemStack for a material; the public constructor uses ItemStack::new.
     */
    private final Function<Material, ItemStack> items;

    public PotionRecipes(final JavaPlugin plugin) {
        this(plugin.getServer(), new NamespacedKey(plugin, "stature_potion"), ItemStack::new);
    }

    PotionRecipes(
            final Server server,
            final NamespacedKey potionKindKey,
            final Function<Material, ItemStack> items
    ) {
        this.server = server;
        this.potionKindKey = potionKindKey;
        this.items = items;
    }

    private NamespacedKey key(final String value) {
        // Every recipe and mix key shares the namespace of potionKindKey, which the public
        // constructor takes from the plugin.
        return new NamespacedKey(potionKindKey.getNamespace(), value);
    }

    public void register() {
        registerShifting();
        registerGrowth();
        registerDiminution();
        registerRestoration();
        registerBrewing(server.getPotionBrewer());
    }

    public void registerBrewing(final PotionBrewer brewer) {
        for (final StaturePotion kind : StaturePotion.values()) {
            // Registers two mixes per kind, drinkable to splash and splash to lingering, so four
            // kinds give eight mixes.
            mix(brewer, kind, Material.POTION, Material.GUNPOWDER, Material.SPLASH_POTION);
            mix(brewer, kind, Material.SPLASH_POTION, Material.DRAGON_BREATH, Material.LINGERING_POTION);
        }
    }

    private void mix(
            final PotionBrewer brewer,
            final StaturePotion kind,
            final Material source,
            final Material ingredient,
            final Material target
    ) {
        final NamespacedKey mixKey = mixKey(kind, target);
        // Removing before adding makes a second registration replace the mix under the same key.
        brewer.removePotionMix(mixKey);
        brewer.addPotionMix(new PotionMix(mixKey, create(kind, target),
                PotionMix.createPredicateChoice(item -> item != null && item.getType() == source && identify(item) == kind),
                PotionMix.createPredicateChoice(item -> item != null && item.getType() == ingredient)));
    }

    public void unregisterBrewing() {
        for (final StaturePotion kind : StaturePotion.values()) {
            server.getPotionBrewer().removePotionMix(mixKey(kind, Material.SPLASH_POTION));
            server.getPotionBrewer().removePotionMix(mixKey(kind, Material.LINGERING_POTION));
        }
    }

    public void unregisterCrafting() {
        server.removeRecipe(shiftingKey());
        server.removeRecipe(key("growth"));
        server.removeRecipe(key("diminution"));
        server.removeRecipe(key("restoration"));
    }

    private NamespacedKey mixKey(final StaturePotion kind, final Material target) {
        // Builds the key from enum names, for example GROWTH with SPLASH_POTION gives
        // "growth_splash_potion"; unregisterBrewing recomputes the same keys.
        return key((kind.name() + "_" + target.name()).toLowerCase(Locale.ROOT));
    }

    public ItemStack create(final StaturePotion kind) {
        return create(kind, Material.POTION);
    }

    public ItemStack create(final StaturePotion kind, final Material form) {
        if (!isPotionForm(form)) throw new IllegalArgumentException("Unsupported potion form");
        final ItemStack item = items.apply(form);
        // The cast relies on the three potion materials allowed by the guard above having
        // PotionMeta.
        final PotionMeta meta = (PotionMeta) item.getItemMeta();
        meta.displayName(Component.text(kind.displayName(), NamedTextColor.LIGHT_PURPLE));
        // Stores the enum constant name, which identify turns back into a kind with valueOf.
        meta.getPersistentDataContainer().set(potionKindKey, PersistentDataType.STRING, kind.name());
        meta.setColor(color(kind));
        item.setItemMeta(meta);
        return item;
    }

    public StaturePotion identify(final ItemStack item) {
        // Returns null for null items, non-potion materials, items without the tag, or a tag that
        // names no StaturePotion constant.
        if (item == null || !isPotionForm(item.getType())
                || !(item.getItemMeta() instanceof final PotionMeta meta)
                || !meta.getPersistentDataContainer().has(potionKindKey, PersistentDataType.STRING)) {
            return null;
        }
        final String value = meta.getPersistentDataContainer().get(potionKindKey, PersistentDataType.STRING);
        if (value == null) return null;
        try {
            return StaturePotion.valueOf(value);
        } catch (final IllegalArgumentException exception) {
            return null;
        }
    }

    private static boolean isPotionForm(final Material form) {
        return form == Material.POTION || form == Material.SPLASH_POTION || form == Material.LINGERING_POTION;
    }

    /**
     * Checks only the base potion type, whatever the item's material.
     */
    public boolean isAwkwardPotion(final ItemStack item) {
        return item != null
                && item.getItemMeta() instanceof final PotionMeta meta
                && meta.getBasePotionType() == PotionType.AWKWARD;
    }

    public NamespacedKey shiftingKey() {
        return key("shifting_stature");
    }

    private void registerShifting() {
        final ShapedRecipe recipe = new ShapedRecipe(shiftingKey(), create(StaturePotion.SHIFTING));
        recipe.shape(SHIFTING_SHAPE);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        recipe.setIngredient('C', Material.CHORUS_FRUIT);
        // Any potion item fits the centre, whatever it contains.
        recipe.setIngredient('W', Material.POTION);
        server.removeRecipe(recipe.getKey());
        server.addRecipe(recipe);
    }

    private void registerGrowth() {
        final ShapedRecipe recipe = new ShapedRecipe(key("growth"), create(StaturePotion.GROWTH));
        recipe.shape(GROWTH_SHAPE);
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        // ExactChoice compares against a freshly made shifting potion, so the centre must match
        // that item, including its kind tag.
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(create(StaturePotion.SHIFTING)));
        recipe.setIngredient('R', Material.RABBIT_FOOT);
        server.removeRecipe(recipe.getKey());
        server.addRecipe(recipe);
    }

    private void registerDiminution() {
        final ShapedRecipe recipe = new ShapedRecipe(key("diminution"), create(StaturePotion.DIMINUTION));
        recipe.shape(DIMINUTION_SHAPE);
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(create(StaturePotion.SHIFTING)));
        recipe.setIngredient('F', Material.FERMENTED_SPIDER_EYE);
        server.removeRecipe(recipe.getKey());
        server.addRecipe(recipe);
    }

    private void registerRestoration() {
        final ShapedRecipe recipe = new ShapedRecipe(key("restoration"), create(StaturePotion.RESTORATION));
        recipe.shape(RESTORATION_SHAPE);
        recipe.setIngredient('G', Material.GOLD_INGOT);
        recipe.setIngredient('A', Material.AMETHYST_SHARD);
        recipe.setIngredient('S', new RecipeChoice.ExactChoice(create(StaturePotion.SHIFTING)));
        recipe.setIngredient('U', Material.SUGAR);
        server.removeRecipe(recipe.getKey());
        server.addRecipe(recipe);
    }

    private static Color color(final StaturePotion kind) {
        // The switch lists every constant, so adding a StaturePotion kind without a color fails to
        // compile.
        return switch (kind) {
            case SHIFTING -> Color.PURPLE;
            case GROWTH -> Color.LIME;
            case DIMINUTION -> Color.FUCHSIA;
            case RESTORATION -> Color.WHITE;
        };
    }
}

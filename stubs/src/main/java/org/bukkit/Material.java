/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit;

public enum Material {
    AIR, POTION, SPLASH_POTION, LINGERING_POTION, GUNPOWDER, DRAGON_BREATH, AMETHYST_SHARD, CHORUS_FRUIT,
    GOLD_INGOT, RABBIT_FOOT, FERMENTED_SPIDER_EYE, SUGAR, REDSTONE
}

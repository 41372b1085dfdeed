/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static final Color PURPLE = new Color(128, 0, 128);
    public static final Color LIME = new Color(0, 255, 0);
    public static final Color FUCHSIA = new Color(255, 0, 255);
    public static final Color WHITE = new Color(255, 255, 255);
}

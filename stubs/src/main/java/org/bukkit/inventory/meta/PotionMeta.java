/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.Color;
import org.bukkit.potion.PotionType;

/** The meta of the three potion forms: a colour and a base potion type besides the name and data. */
public class PotionMeta extends ItemMeta {
    private Color color;
    private PotionType basePotionType;

    public void setColor(Color color) { this.color = color; }
    public PotionType getBasePotionType() { return basePotionType; }
    public void setBasePotionType(PotionType basePotionType) { this.basePotionType = basePotionType; }

    @Override public PotionMeta clone() { return (PotionMeta) super.clone(); }

    @Override public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(color, ((PotionMeta) other).color)
                && basePotionType == ((PotionMeta) other).basePotionType;
    }

    @Override public int hashCode() { return Objects.hash(super.hashCode(), color, basePotionType); }
}

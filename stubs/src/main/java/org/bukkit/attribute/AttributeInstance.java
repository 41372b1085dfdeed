/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.attribute;

/** An attribute's base value; with no modifiers here, its value is the base. */
public final class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }
    public double getValue() { return baseValue; }
}

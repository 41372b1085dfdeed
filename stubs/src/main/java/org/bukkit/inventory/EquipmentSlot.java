/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }

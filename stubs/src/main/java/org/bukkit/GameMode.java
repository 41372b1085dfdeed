/* Stand-in for the Paper server API: only the members Spigot Heights and its host call. */
package org.bukkit;

public enum GameMode { SURVIVAL, SPECTATOR }

// Stand-in for the Bukkit server API (no registry reachable here serves it).
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES
}

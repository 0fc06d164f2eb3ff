// Stand-in for the Bukkit server API (no registry reachable here serves it): the enchantment that marks economy items.
package org.bukkit.enchantments;

public enum Enchantment {
    LURE
}

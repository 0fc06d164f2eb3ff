// Stand-in for the Bukkit server API (no registry reachable here serves it): the materials that config.yml and the tests use.
package org.bukkit;

public enum Material {
    AIR, GOLD_NUGGET, EMERALD
}

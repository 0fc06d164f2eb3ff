// Stand-in for the Bukkit server API (no registry reachable here serves it): marks a class that holds event handlers.
package org.bukkit.event;

public interface Listener {
}

// Stand-in for the Bukkit server API (no registry reachable here serves it): what the plugin manager hands to listeners.
package org.bukkit.event;

public abstract class Event {
}

// Stand-in for the Bukkit server API (no registry reachable here serves it): a plug-in, as the plugin manager knows it.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();

    Logger getLogger();
}

/*
 * Lets each economy be reached by extra command names. When an economy's aliases option is the
 * text "true", a typed command whose first token matches one of its command-aliases is cancelled
 * and issued again by the player as "/<economy>" with the arguments kept. An alias may be listed
 * with or without its slash.
 */
package braneno.multieconomies;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class EconomiesAliases implements Listener {

    private final MultiEconomies main;

    public EconomiesAliases(MultiEconomies main) {
        this.main = main;
    }

    @EventHandler
    public void commandAliases(final PlayerCommandPreprocessEvent event) {
        final FileConfiguration config = main.getConfig();

        for (String economyName : config.getConfigurationSection("Config.Economies").getKeys(false)) {

            final String optionAliases = config.getString("Config.Economies." + economyName + ".aliases");
            final List<String> commandAliases = config.getStringList("Config.Economies." + economyName + ".command-aliases");

            final String getCommand = event.getMessage();
            // A limit of 2 keeps everything after the first space as one string, so the arguments
            // pass through unchanged.
            final String[] splitCommand = getCommand.split(" ", 2);

            if (optionAliases.equalsIgnoreCase("true")) {
                for (int i = 0; i < commandAliases.size(); i++) {
                    String aliasCommand = commandAliases.get(i);
                    if (aliasCommand.equalsIgnoreCase(splitCommand[0])) {
                        event.setCancelled(true);
                        // An alias written with its "/", such as "/g", runs as "/<economy>" with the rest kept.
                        event.getPlayer().chat("/" + economyName + getCommand.substring(splitCommand[0].length()));
                    } else if (splitCommand[0].equalsIgnoreCase("/" + aliasCommand) && splitCommand.length == 1) {
                        // Cancelling stops the alias itself from running; player.chat with a
                        // leading slash issues the new text as a command, which fires this event
                        // again so the other listeners handle it.
                        event.setCancelled(true);
                        event.getPlayer().chat("/" + economyName);
                    } else if (splitCommand[0].equalsIgnoreCase("/" + aliasCommand) && splitCommand.length > 1) {
                        event.setCancelled(true);
                        // E.g. with alias "g" on an economy named Gold, "/g set Steve 10" becomes
                        // "/Gold set Steve 10".
                        event.getPlayer().chat("/" + economyName + " " + splitCommand[1]);
                    }
                }
            }
        }
    }
}

/*
 * On every command a player types, makes sure that player has an entry under Players.<uuid> with
 * their current name and a key for each economy under Config.Economies, starting a missing economy
 * at 0. The name is written and saved before the inner loop, so the Players section and the
 * player's own section both exist when they are read. Both branches of the inner loop write only
 * under the typing player's UUID, so other players' entries stay as they are.
 */
package braneno.multieconomies;

import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class Data implements Listener {
    private final MultiEconomies main;

    public Data(MultiEconomies main) {
        this.main = main;
    }

    @EventHandler
    public void dataRegister(PlayerCommandPreprocessEvent event) {
        FileConfiguration config = main.getConfig();
        FileConfiguration data = main.getPlayerdata();
        final Player player = event.getPlayer();

        for (String commandSection : config.getConfigurationSection("Config.Economies").getKeys(false)) {

            String playerUniqueID = String.valueOf(player.getUniqueId());

            data.set("Players." + playerUniqueID + ".name", event.getPlayer().getName());
            main.savePlayerdata();

            for (String getUUID : data.getConfigurationSection("Players").getKeys(false)) {
                // The player's own keys, e.g. name and Gold; an economy counts only under its whole name.
                Set<String> playerKeys = data.getConfigurationSection("Players." + playerUniqueID).getKeys(false);
                // The key set is read again on each pass, so once the zero is written, later
                // passes find the key and skip the write.
                if (getUUID.contains(playerUniqueID)) {
                    if (!playerKeys.contains(commandSection)) {
                        data.set("Players." + playerUniqueID + "." + commandSection, 0);
                        main.savePlayerdata();
                    }
                } else {
                    data.set("Players." + playerUniqueID + ".name", player.getPlayer().getName());
                    if (!playerKeys.contains(commandSection)) {
                        data.set("Players." + playerUniqueID + "." + commandSection, 0);
                        main.savePlayerdata();
                    }
                }
            }
        }
    }
}

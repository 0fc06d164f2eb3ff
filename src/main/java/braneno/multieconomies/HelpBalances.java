/*
 * Answers the read-only forms of each economy command. The bare "/<economy>" shows the sender's
 * own balance, "/<economy> help" prints the configured help lines, and "/<economy> balance <name>"
 * looks up another player's balance by the name stored in the player data. For every economy key
 * under Config.Economies it builds the permissions and messages, then acts only when the first
 * token is "/" plus that key. Balances are read from Players.<uuid>.<economy> and shown in the
 * default locale's currency format with "$" removed; nothing is written. A reply whose text is
 * "ignore" is not sent, but help lines are always sent.
 */
package braneno.multieconomies;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import braneno.multieconomies.utils.HexColor;

public class HelpBalances implements Listener {

    private final MultiEconomies main;

    public HelpBalances(MultiEconomies main) {
        this.main = main;
    }

    @EventHandler
    public void readEconomies(PlayerCommandPreprocessEvent event) {
        FileConfiguration config = main.getConfig();
        FileConfiguration data = main.getPlayerdata();
        Player player = event.getPlayer();
        String getCommand = event.getMessage();
        String[] splitCommand = getCommand.split(" ");
        HexColor hexColor = new HexColor();

        for (String commandSection : config.getConfigurationSection("Config.Economies").getKeys(false)) {

            String playerUniqueID = String.valueOf(player.getUniqueId());
            // Permission strings get the same hex and %economy_name% treatment as messages, so a
            // configured node may contain the economy-name placeholder.
            String permissionAdmin = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Permissions.permission-economy-help-admin").replaceAll("%economy_name%", commandSection));
            String permissionPlayerHelp = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Permissions.permission-economy-help").replaceAll("%economy_name%", commandSection));
            String permissionNoPermission = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-no-permission").replaceAll("%economy_name%", commandSection));
            String permissionBalance = config.getString("Config.Economies." + commandSection + ".Permissions.permission-economy-balance").replaceAll("%economy_name%", commandSection);
            String balanceUSE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-balance-other-incorrect").replaceAll("%economy_name%", commandSection));
            String balance = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-balance-other").replaceAll("%economy_name%", commandSection));
            String playerNoRegisted = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-player-not-registed").replaceAll("%economy_name%", commandSection));

            List<String> helpAdmin = config.getStringList("Config.Economies." + commandSection + ".Messages.Others.economy-help-admin");
            List<String> helpPlayer = config.getStringList("Config.Economies." + commandSection + ".Messages.Others.economy-help-player");
            List<String> getSpecificLine = new ArrayList<>();

            // The bare command scans every key under Players for the sender's UUID, so the data
            // file needs a Players section; a sender with no entry gets no reply at all.
            if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand.length == 1) {
                event.setCancelled(true);
                if (player.hasPermission(permissionBalance)) {
                    for (String getUUID : data.getConfigurationSection("Players").getKeys(false)) {
                        if (getUUID.equals(playerUniqueID)) {
                            String balanceGet = data.getString("Players." + getUUID + "." + commandSection);
                            // Example: a stored "1234.5" is formatted as "$1,234.50" under a US
                            // locale and shown as "1,234.50" once "$" is removed; a locale with a
                            // different currency symbol keeps that symbol.
                            double balanceCommas = Double.parseDouble(balanceGet);
                            NumberFormat CURRENCY_FORMAT = NumberFormat.getCurrencyInstance();
                            String message = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-balance").replaceAll("%balance%", CURRENCY_FORMAT.format(balanceCommas).replace("$", "")).replaceAll("%economy_name%", commandSection));
                            if (!message.equalsIgnoreCase("ignore")) {
                                event.getPlayer().sendMessage(message);
                            }
                        }
                    }
                } else {
                    if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                        event.getPlayer().sendMessage(permissionNoPermission);
                    }
                }
            } else if (getCommand.equalsIgnoreCase("/" + commandSection + " help") && splitCommand.length == 2) {
                event.setCancelled(true);
                // Admin help wins when the sender has both permissions. Lines are run through hex
                // once into getSpecificLine and again when sent, after %economy_name% is filled
                // in.
                if (player.hasPermission(permissionAdmin)) {
                    for (int o = 0; o < helpAdmin.size(); o++) {
                        String helpLine = hexColor.hex(helpAdmin.get(o));
                        getSpecificLine.add(helpLine);
                    }
                    for (int i = 0; i < helpAdmin.size(); i++) {
                        event.getPlayer().sendMessage(hexColor.hex(getSpecificLine.get(i).replaceAll("%economy_name%", commandSection)));
                    }
                } else if (player.hasPermission(permissionPlayerHelp)) {
                    if (player.hasPermission(permissionAdmin)) {
                        for (int o = 0; o < helpAdmin.size(); o++) {
                            String helpLine = hexColor.hex(helpAdmin.get(o));
                            getSpecificLine.add(helpLine);
                        }
                        for (int i = 0; i < helpAdmin.size(); i++) {
                            event.getPlayer().sendMessage(hexColor.hex(getSpecificLine.get(i).replaceAll("%economy_name%", commandSection)));
                        }
                    } else {
                        for (int o = 0; o < helpPlayer.size(); o++) {
                            String helpLine = hexColor.hex(helpPlayer.get(o));
                            getSpecificLine.add(helpLine);
                        }
                        for (int i = 0; i < helpPlayer.size(); i++) {
                            event.getPlayer().sendMessage(hexColor.hex(getSpecificLine.get(i).replaceAll("%economy_name%", commandSection)));
                        }
                    }
                } else if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                    // Unlike the other branches, the no-permission text has hex applied a second
                    // time here.
                    event.getPlayer().sendMessage(hexColor.hex(permissionNoPermission));
                }
            } else if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand[1].equalsIgnoreCase("balance")) {
                // The balance subcommand is cancelled for any token count; four or more tokens get
                // no reply.
                event.setCancelled(true);
                if (splitCommand.length == 2) {

                    if (player.hasPermission(permissionBalance)) {
                        event.setCancelled(true);
                        if (!balanceUSE.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(balanceUSE.replaceAll("%economy_name%", commandSection));
                        }
                    } else {
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }
                } else if (splitCommand.length == 3) {
                    event.setCancelled(true);
                    if (player.hasPermission(permissionBalance)) {
                        event.setCancelled(true);
                        // The requested name is compared, ignoring case, with each stored .name
                        // value in key order; the first match is answered and the loop stops. pos
                        // is the 1-based index, so the not-registered message is sent only after
                        // the last entry also fails. With an empty Players section the loop never
                        // runs and no reply is sent.
                        List<String> UUIDS = new ArrayList<>(data.getConfigurationSection("Players").getKeys(false));

                        for (int c = 0; c < UUIDS.size(); c++) {
                            int pos = c + 1;
                            String name = data.getString("Players." + UUIDS.get(c) + ".name");
                            if (splitCommand[2].equalsIgnoreCase(name)) {
                                // A player found by name but with no entry for this economy is
                                // shown a balance of 0.
                                String balanceGet = data.getString("Players." + UUIDS.get(c) + "." + commandSection, "0");
                                double balanceCommas = Double.parseDouble(balanceGet);
                                NumberFormat CURRENCY_FORMAT = NumberFormat.getCurrencyInstance();
                                if (!balance.equalsIgnoreCase("ignore")) {
                                    event.getPlayer().sendMessage(balance.replaceAll("%balance%", CURRENCY_FORMAT.format(balanceCommas).replace("$", "")).replaceAll("%player%", name));
                                }
                                break;
                            } else {
                                if (pos == UUIDS.size() && !playerNoRegisted.equalsIgnoreCase("ignore")) {
                                    event.getPlayer().sendMessage(playerNoRegisted.replace("%player%", splitCommand[2]));
                                }
                            }
                        }
                    } else {
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }
                }
            }
        }
    }
}

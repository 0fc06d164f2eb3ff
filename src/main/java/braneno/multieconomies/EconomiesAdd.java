/*
 * Handles "/<economy> add <player> <amount>" and "/<economy> addall <amount>" for every economy
 * under Config.Economies, adding to stored balances in the player data file. For each economy the
 * handler loads that economy's permission node and messages, fills %economy_name%, then checks
 * whether the typed command names that economy. A balance is read from Players.<uuid>.<economy>,
 * parsed, increased by the typed amount and written back, followed by savePlayerdata. A message
 * whose text is "ignore" is not sent, and a matching, well-formed command is cancelled so the
 * server does not run it further.
 */
package braneno.multieconomies;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import braneno.multieconomies.utils.HexColor;

public class EconomiesAdd implements Listener {
    /**
     * Plugin instance that supplies the config, the player data file and the save call.
     */
    private final MultiEconomies main;

    public EconomiesAdd(MultiEconomies main) {
        this.main = main;
    }

    /**
     * Runs for every command message before the server handles it. Splitting on single spaces
     * keeps the slash on the first token, and a double space yields an empty token that counts
     * toward the length.
     */
    @EventHandler
    public void readEconomies(PlayerCommandPreprocessEvent event) {
        FileConfiguration config = main.getConfig();
        FileConfiguration data = main.getPlayerdata();
        final Player player = event.getPlayer();
        final String getCommand = event.getMessage();
        final String[] splitCommand = getCommand.split(" ");
        HexColor hexColor = new HexColor();

        // An economy's name is also its command, matched without regard to case, so an economy
        // named Gold answers "/gold".
        for (String commandSection : config.getConfigurationSection("Config.Economies").getKeys(false)) {

            /*********************************************************************************************************************
             *                                                         CONFIG                                                    *
             *********************************************************************************************************************/

            String permissionAdmin = config.getString("Config.Economies." + commandSection + ".Permissions.permission-economy-add");

            // Sent instead of any usage or result message when the sender lacks the permission
            // node.
            String permissionNoPermission = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-no-permission").replaceAll("%economy_name%", commandSection));

            String economyUSE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Add.economy-add-incorrect").replaceAll("%economy_name%", commandSection));
            // Here %economy_name% is filled after hexColor.hex; %player% and %amount% are filled
            // only when the message is sent.
            String economyR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Add.economy-add"));
            String economy = economyR.replaceAll("%economy_name%", commandSection);
            // Sent to the player who receives the amount; only %amount% is filled in later.
            String economyToPlayerR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Add.economy-message-to-player"));
            String economyToPlayer = economyToPlayerR.replaceAll("%economy_name%", commandSection);

            String economyAllUSE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Add.economy-add-all-incorrect").replaceAll("%economy_name%", commandSection));
            String economyAllR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Add.economy-add-all"));
            String economyAll = economyAllR.replaceAll("%economy_name%", commandSection);

            String offlinePlayerR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-player-offline"));
            // Also sent when the typed name matches no online player exactly, not only when the
            // player is offline.
            String offlinePlayer = offlinePlayerR.replaceAll("%economy_name%", commandSection);

            /*********************************************************************************************************************
             *                                                      COMMANDS                                                     *
             *********************************************************************************************************************/

            if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand.length == 1) {
                // Besides cancelling the bare command, this branch stops the else-if tests below
                // from reading splitCommand[1] when there is only one token.
                event.setCancelled(true);
            }

            else if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand[1].equalsIgnoreCase("add")) {

                // Two or three tokens, or four with no amount last, get the usage message. Without
                // permission only the no-permission message is sent.
                if (splitCommand.length == 2 || splitCommand.length == 3 || (splitCommand.length == 4 && !splitCommand[3].matches(MultiEconomies.AMOUNT))) {
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        if (!economyUSE.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(economyUSE);
                        }
                    } else {
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }

                } else if (splitCommand.length == 4) {
                    // The well-formed case, e.g. "/gold add Steve 5". Five or more tokens match
                    // neither branch, so the event is not cancelled and nothing is stored.
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        // Bukkit.getPlayer searches only online players and may return one whose
                        // name merely starts with the typed text.
                        Player onlinePlayer = Bukkit.getPlayer(splitCommand[2]);

                        if (!(onlinePlayer == null)) {
                            String playerOnline = Bukkit.getPlayer(splitCommand[2]).getName();
                            // This drops such partial matches, so "Ste" with only "Steve" online
                            // gets the offline message and Steve's balance is untouched.
                            if (playerOnline.equalsIgnoreCase(splitCommand[2])) {
                                double amount = Double.parseDouble(splitCommand[3]);
                                String getUUID = String.valueOf(Bukkit.getPlayer(splitCommand[2]).getUniqueId());
                                Player getPlayer = Bukkit.getPlayer(splitCommand[2]);
                                // A player who has not run a command yet has no stored balance, which
                                // counts as 0.
                                String getBalance = data.getString("Players." + getUUID + "." + commandSection, "0");
                                // The stored value is read back as text and parsed: a stored 2.5
                                // plus a typed 4 gives 6.5.
                                double balance = Double.parseDouble(getBalance) + amount;

                                if (!economy.equalsIgnoreCase("ignore")) {
                                    event.getPlayer().sendMessage(economy.replaceAll("%player%", splitCommand[2])
                                            .replaceAll("%amount%", splitCommand[3]));
                                }

                                if (!economyToPlayer.equalsIgnoreCase("ignore")) {
                                    getPlayer.sendMessage(economyToPlayer.replaceAll("%amount%", splitCommand[3]));
                                }

                                // The sum replaces the old value; both messages above are sent
                                // before this write and save.
                                data.set("Players." + getUUID + "." + commandSection, balance);
                                main.savePlayerdata();
                            } else {
                                if (!offlinePlayer.equalsIgnoreCase("ignore")) {
                                    event.getPlayer().sendMessage(offlinePlayer);
                                }
                            }
                        } else {
                            // Reached when no online player's name starts with the typed text.
                            if (!offlinePlayer.equalsIgnoreCase("ignore")) {
                                event.getPlayer().sendMessage(offlinePlayer);
                            }
                        }

                    } else {
                        // A well-formed add without the permission node changes nothing and only
                        // gets the no-permission message.
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }
                }

            } else if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand[1].equalsIgnoreCase("addall")) {

                // The bare "addall", or one with no amount, gets the usage message. Four or more
                // tokens fall through with nothing done.
                if (splitCommand.length == 2 || (splitCommand.length == 3 && !splitCommand[2].matches(MultiEconomies.AMOUNT))) {
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        if (!economyAllUSE.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(economyAllUSE);
                        }
                    } else {
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }

                } else if (splitCommand.length == 3) {
                    // E.g. "/gold addall 10" adds 10 to each online player's own balance, so
                    // balances of 0 and 3.5 become 10.0 and 13.5.
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        if (!economyAll.equalsIgnoreCase("ignore")) {
                            // Only %amount% is filled here; the message names no player because it
                            // covers everyone online.
                            event.getPlayer().sendMessage(economyAll.replaceAll("%amount%", splitCommand[2]));
                        }

                        // Only online players are credited, and each one is saved on its own. A
                        // player with no stored balance starts from 0.
                        for (Player playerAll : Bukkit.getOnlinePlayers()) {
                            // The sender, if online, is in this list too and is credited like
                            // anyone else.
                            String getUUID = String.valueOf(playerAll.getUniqueId());
                            // Parsed inside the loop, after the amount has matched
                            // MultiEconomies.AMOUNT above.
                            double amount = Double.parseDouble(splitCommand[2]);
                            String getBalance = data.getString("Players." + getUUID + "." + commandSection, "0");
                            double balance = Double.parseDouble(getBalance) + amount;

                            if (!economyToPlayer.equalsIgnoreCase("ignore")) {
                                playerAll.sendMessage(economyToPlayer.replaceAll("%amount%", splitCommand[2]));
                            }

                            // Saved once per online player, since the save sits inside the loop.
                            data.set("Players." + getUUID + "." + commandSection, balance);
                            main.savePlayerdata();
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

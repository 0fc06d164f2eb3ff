/*
 * Handles "/<economy> set <player> <amount>" and "/<economy> setall <amount>" for every economy
 * under Config.Economies, overwriting stored balances in the player data file. For each economy
 * the handler first loads that economy's permission node and messages, with %economy_name% filled
 * in, then checks whether the typed command names that economy. A message whose text is "ignore"
 * is not sent. A matching, well-formed command is cancelled so the server does not run it further,
 * and each balance write is followed by savePlayerdata.
 */
package braneno.multieconomies;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import braneno.multieconomies.utils.HexColor;

public class EconomieSet implements Listener {
    /**
     * Plugin instance that supplies the config, the player data file and the save call.
     */
    private final MultiEconomies main;

    public EconomieSet(MultiEconomies main) {this.main = main;}

    /**
     * Runs for every command message before the server handles it. The message is split on single
     * spaces, so the first token is the command with its slash, e.g. "/gold", and a double space
     * yields an empty token that still counts toward the length.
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

            String permissionAdmin = config.getString("Config.Economies." + commandSection + ".Permissions.permission-economy-set");

            //Others
            String permissionNoPermission = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-no-permission").replaceAll("%economy_name%", commandSection));

            //Set
            String economySetUSE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Set.economy-set-incorrect").replaceAll("%economy_name%", commandSection));
            // Here %economy_name% is filled after hexColor.hex, while the usage messages above
            // fill it before; %player% and %amount% are filled only when the message is sent.
            String economySetR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Set.economy-set"));
            String economySet = economySetR.replaceAll("%economy_name%", commandSection);
            // Sent to the player whose balance changes; only %amount% is filled in later, since
            // that player is the recipient.
            String economySetToPlayerR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Set.economy-message-to-player"));
            String economySetToPlayer = economySetToPlayerR.replaceAll("%economy_name%", commandSection);

            //SetAll
            String economySetAllUSE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Set.economy-set-all-incorrect").replaceAll("%economy_name%", commandSection));
            String economySetAllR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Set.economy-set-all"));
            String economySetAll = economySetAllR.replaceAll("%economy_name%", commandSection);

            //Offline Player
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

            else if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand[1].equalsIgnoreCase("set")) {

                // Two or three tokens, or four with no amount last, get the usage message. Without
                // permission only the no-permission message is sent.
                if (splitCommand.length == 2 || splitCommand.length == 3 || (splitCommand.length == 4 && !splitCommand[3].matches(MultiEconomies.AMOUNT))) {
                    // Cancelled whether or not the sender has the permission, so a malformed set
                    // is never passed on.
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        if (!economySetUSE.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(economySetUSE);
                        }
                    } else {
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }

                } else if (splitCommand.length == 4) {
                    // The well-formed case, e.g. "/gold set Steve 25". Five or more tokens match
                    // neither branch, so the event is not cancelled and nothing is stored.
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        // Bukkit.getPlayer searches only online players and may return one whose
                        // name merely starts with the typed text.
                        Player onlinePlayer = Bukkit.getPlayer(splitCommand[2]);

                        if (!(onlinePlayer == null)) {
                            String playerOnline = Bukkit.getPlayer(splitCommand[2]).getName();
                            // This drops such partial matches, so "Ste" with only "Steve" online
                            // gets the offline message instead of changing Steve's balance.
                            if (playerOnline.equalsIgnoreCase(splitCommand[2])) {
                                // Messages echo the typed text while the parsed number is stored,
                                // e.g. "007" shows as "007" and is saved as 7.0.
                                double amount = Double.parseDouble(splitCommand[3]);
                                String getUUID = String.valueOf(Bukkit.getPlayer(splitCommand[2]).getUniqueId());
                                Player setPlayer = Bukkit.getPlayer(splitCommand[2]);

                                if (!economySet.equalsIgnoreCase("ignore")) {
                                    event.getPlayer().sendMessage(economySet.replaceAll("%player%", splitCommand[2])
                                            .replaceAll("%amount%", splitCommand[3]));
                                }

                                if (!economySetToPlayer.equalsIgnoreCase("ignore")) {
                                    setPlayer.sendMessage(economySetToPlayer.replaceAll("%amount%", splitCommand[3]));
                                }

                                // The stored value is overwritten, not added to: a set of 7 on a
                                // balance of 40 leaves 7.0 under Players.<uuid>.<economy>.
                                data.set("Players." + getUUID + "." + commandSection, amount);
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
                        // A well-formed set without the permission node changes nothing and only
                        // gets the no-permission message.
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }
                }

            } else if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand[1].equalsIgnoreCase("setall")) {

                // The bare "setall", or one with no amount, gets the usage message. Four or more
                // tokens fall through with nothing done.
                if (splitCommand.length == 2 || (splitCommand.length == 3 && !splitCommand[2].matches(MultiEconomies.AMOUNT))) {
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        if (!economySetAllUSE.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(economySetAllUSE);
                        }
                    } else {
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }
                } else if (splitCommand.length == 3) {
                    // E.g. "/gold setall 10" sets every online player's balance to 10.0; offline
                    // players keep their stored values.
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        if (!economySetAll.equalsIgnoreCase("ignore")) {
                            // Only %amount% is filled here; the message names no player because it
                            // covers everyone online.
                            event.getPlayer().sendMessage(economySetAll.replaceAll("%amount%", splitCommand[2]));
                        }

                        // The sender, if online, is in this list too and gets the player message
                        // as well as the summary. Each write is saved on its own, so the file is
                        // saved once per online player.
                        for (Player playerSetAll : Bukkit.getOnlinePlayers()) {
                            String getUUID = String.valueOf(playerSetAll.getUniqueId());
                            // Parsed inside the loop, after the amount has matched
                            // MultiEconomies.AMOUNT above.
                            double amount = Double.parseDouble(splitCommand[2]);

                            if (!economySetToPlayer.equalsIgnoreCase("ignore")) {
                                playerSetAll.sendMessage(economySetToPlayer.replaceAll("%amount%", splitCommand[2]));
                            }

                            data.set("Players." + getUUID + "." + commandSection, amount);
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

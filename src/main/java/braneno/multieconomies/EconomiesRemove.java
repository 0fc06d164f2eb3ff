/*
 * Handles the remove and removeall subcommands of each configured economy by inspecting every chat
 * command before Bukkit dispatches it. For each economy key under Config.Economies it builds that
 * economy's messages. When the first token is "/" plus the key, it checks the argument count, the
 * amount and the remove permission, then subtracts from balances stored in the player data under
 * Players.<uuid>.<economy>. Each successful change is saved with savePlayerdata right after the
 * set call. A message whose whole text is "ignore" (any case) is not sent.
 */
package braneno.multieconomies;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

import braneno.multieconomies.utils.HexColor;

/**
 * Listener for PlayerCommandPreprocessEvent that keeps only the plugin instance and reads both the
 * config and the player data from it on every event rather than caching them.
 */
public class EconomiesRemove implements Listener {

    private final MultiEconomies main;

    public EconomiesRemove(MultiEconomies main) {
        this.main = main;
    }

    @EventHandler
    public void readEconomies(PlayerCommandPreprocessEvent event) {
        FileConfiguration config = main.getConfig();
        FileConfiguration data = main.getPlayerdata();
        Player player = event.getPlayer();
        String getCommand = event.getMessage();
        // Splitting on single spaces gives the tokens: [0] is the command with its slash, [1] the
        // subcommand, [2] the player name or amount, [3] the amount; two spaces in a row produce
        // an empty token and change the count.
        String[] splitCommand = getCommand.split(" ");
        HexColor hexColor = new HexColor();

        // Every economy key is tried in turn and only the one whose name equals the first token
        // acts, but the messages below are built for every key on every command, so each economy
        // section must define all of these message paths for the chained calls to work.
        for (String commandSection : config.getConfigurationSection("Config.Economies").getKeys(false)) {

            String permissionAdmin = config.getString("Config.Economies." + commandSection + ".Permissions.permission-economy-remove");
            String permissionNoPermission = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-no-permission").replaceAll("%economy_name%", commandSection));
            String economyUSE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Remove.economy-remove-incorrect")).replaceAll("%economy_name%", commandSection);
            String economyR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Remove.economy-remove"));
            String economy = economyR.replaceAll("%economy_name%", commandSection);
            String economyToPlayerR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Remove.economy-message-to-player"));
            String economyToPlayer = economyToPlayerR.replaceAll("%economy_name%", commandSection);
            String economyAllUSE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Remove.economy-remove-all-incorrect").replaceAll("%economy_name%", commandSection));
            String economyAllR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Remove.economy-remove-all"));
            String economyAll = economyAllR.replaceAll("%economy_name%", commandSection);
            String offlinePlayerR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-player-offline"));
            String offlinePlayer = offlinePlayerR.replaceAll("%economy_name%", commandSection);

            // A bare "/<economy>" is cancelled here without a reply; HelpBalances still receives
            // the cancelled event, because its handler does not ignore cancelled events, and
            // answers it with the balance.
            if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand.length == 1) {
                event.setCancelled(true);
            } else if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand[1].equalsIgnoreCase("remove")) {

                // The length-1 case above is handled first, so splitCommand[1] always exists in
                // the condition that leads here. Two or three tokens, or four with an amount that
                // fails MultiEconomies.AMOUNT, get the usage message or the no-permission one;
                // five or more tokens match no branch and the command is left uncancelled.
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
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        // Bukkit.getPlayer may return an online player whose name only starts with
                        // the given text; the exact, case-insensitive name comparison below treats
                        // such a match as offline.
                        Player onlinePlayer = Bukkit.getPlayer(splitCommand[2]);
                        if (onlinePlayer == null) {
                            if (!offlinePlayer.equalsIgnoreCase("ignore")) {
                                event.getPlayer().sendMessage(offlinePlayer);
                            }
                        } else {
                            String playerOnline = Bukkit.getPlayer(splitCommand[2]).getName();
                            if (playerOnline.equalsIgnoreCase(splitCommand[2])) {
                                // The amount token already passed MultiEconomies.AMOUNT in the
                                // branch test, and a missing balance counts as "0". Example:
                                // stored 12.5 and amount 5 give 7.5, which is saved; amount 20
                                // gives -7.5 and nothing changes.
                                double amount = Double.parseDouble(splitCommand[3]);
                                String getUUID = String.valueOf(Bukkit.getPlayer(splitCommand[2]).getUniqueId());
                                Player getPlayer = Bukkit.getPlayer(splitCommand[2]);
                                String getBalance = data.getString("Players." + getUUID + "." + commandSection, "0");
                                double balance = Double.parseDouble(getBalance) - amount;
                                if (balance >= 0) {
                                    if (!economy.equalsIgnoreCase("ignore")) {
                                        event.getPlayer().sendMessage(economy.replaceAll("%player%", splitCommand[2]).replaceAll("%amount%", splitCommand[3]));
                                    }
                                    if (!economyToPlayer.equalsIgnoreCase("ignore")) {
                                        // The target is told only the amount; %player% is filled
                                        // in just for the sender's message.
                                        getPlayer.sendMessage(economyToPlayer.replaceAll("%amount%", splitCommand[3]));
                                    }
                                    data.set("Players." + getUUID + "." + commandSection, balance);
                                    main.savePlayerdata();
                                } else {
                                    // Here %amount% is the unchanged current balance, not the
                                    // amount that was requested.
                                    String balanceGet = data.getString("Players." + getUUID + "." + commandSection, "0");
                                    String economyRemoveNE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Remove.economy-remove-not-enough"))
                                            .replaceAll("%economy_name%", commandSection).replaceAll("%amount%", balanceGet).replaceAll("%player%", splitCommand[2]);
                                    if (!economyRemoveNE.equalsIgnoreCase("ignore")) {
                                        event.getPlayer().sendMessage(economyRemoveNE);
                                    }
                                }
                            } else {
                                if (!offlinePlayer.equalsIgnoreCase("ignore")) {
                                    event.getPlayer().sendMessage(offlinePlayer);
                                }
                            }
                        }
                    } else {
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }
                }
            } else if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand[1].equalsIgnoreCase("removeall")) {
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
                    event.setCancelled(true);
                    if (player.hasPermission(permissionAdmin)) {
                        if (!economyAll.equalsIgnoreCase("ignore")) {
                            // The sender is told the amount before any balance is checked, so this
                            // message appears even when some or all players have too little.
                            event.getPlayer().sendMessage(economyAll.replaceAll("%amount%", splitCommand[2]));
                        }
                        // Only players online at this moment are affected; accounts in the data
                        // file for offline players are left as they are.
                        List<Player> playerAll = new ArrayList<>(Bukkit.getOnlinePlayers());
                        boolean someNotEnough = false;

                        for (int o = 0; o < playerAll.size(); o++) {
                            String getUUID = String.valueOf(playerAll.get(o).getUniqueId());
                            double amount = Double.parseDouble(splitCommand[2]);
                            String getBalance = data.getString("Players." + getUUID + "." + commandSection, "0");
                            // Each player is handled on their own: those who can pay lose the
                            // amount and the file is saved after each one, those who cannot keep
                            // their balance. Example with amount 10: balances 25 and 4 become 15
                            // and 4.
                            double balance = Double.parseDouble(getBalance) - amount;
                            if (balance >= 0) {
                                if (!economyToPlayer.equalsIgnoreCase("ignore")) {
                                    playerAll.get(o).sendMessage(economyToPlayer.replaceAll("%amount%", splitCommand[2]));
                                }
                                data.set("Players." + getUUID + "." + commandSection, balance);
                                main.savePlayerdata();
                            } else {
                                // Sent once, for the first player who has too little.
                                if (!someNotEnough) {
                                    someNotEnough = true;
                                    String economyRemoveAllNE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Remove.economy-remove-not-enough-some-players"))
                                            .replaceAll("%economy_name%", commandSection);
                                    if (!economyRemoveAllNE.equalsIgnoreCase("ignore")) {
                                        event.getPlayer().sendMessage(economyRemoveAllNE);
                                    }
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

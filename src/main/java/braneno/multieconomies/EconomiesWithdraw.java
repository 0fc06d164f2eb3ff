/*
 * Turns part of an economy balance into physical items when a player runs "/<economy> withdraw
 * <amount>". For each economy key under Config.Economies it reads the item definition (material,
 * data value, name, lore, enchant and attribute flags) and the withdraw messages. For a matching
 * command it checks permission, balance and inventory space, builds one ItemStack, adds it to the
 * player's inventory, and writes the reduced balance to Players.<uuid>.<economy> before saving the
 * player data. Only whole units are withdrawn; any fraction stays in the balance, as do items that
 * do not fit.
 */
package braneno.multieconomies;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import braneno.multieconomies.utils.HexColor;

/**
 * Listener for PlayerCommandPreprocessEvent that reads the config and player data from the plugin
 * instance on every event.
 */
public class EconomiesWithdraw implements Listener {

    private final MultiEconomies main;

    public EconomiesWithdraw(MultiEconomies main) {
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

        // The item settings are parsed for every economy on every command, so each economy needs a
        // valid material name and an integer data value: Material.valueOf throws on an unknown
        // name and Integer.parseInt on a non-number.
        for (String commandSection : config.getConfigurationSection("Config.Economies").getKeys(false)) {

            Material material = Material.valueOf(config.getString("Config.Economies." + commandSection + ".Item.EconomyItem.material"));
            int materialShort = Integer.parseInt(config.getString("Config.Economies." + commandSection + ".Item.EconomyItem.data"));
            String enchantedItem = config.getString("Config.Economies." + commandSection + ".Item.EconomyItem.enchanted");
            String economyInvEmptyR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Withdraw.economy-inv-empty"));
            String economyInvEmpty = economyInvEmptyR.replaceAll("%economy_name%", commandSection);
            String permissionPlayer = config.getString("Config.Economies." + commandSection + ".Permissions.permission-economy-withdraw");
            String permissionNoPermission = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-no-permission").replaceAll("%economy_name%", commandSection));
            String economyUSE = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Withdraw.economy-withdraw-incorrect")).replaceAll("%economy_name%", commandSection);
            String economyR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Withdraw.economy-withdraw"));
            String economy = economyR.replaceAll("%economy_name%", commandSection);
            String economyNotEnoughR = hexColor.hex(config.getString("Config.Economies." + commandSection + ".Messages.Others.economy-not-enough"));
            String economyNotEnough = economyNotEnoughR.replaceAll("%economy_name%", commandSection);

            // The name and lore are applied only when these are "false" (any case); any other
            // value leaves the item's default name or lore.
            String ignoreName = config.getString("Config.Economies." + commandSection + ".Item.EconomyItem.ignore-name");
            String ignoreLore = config.getString("Config.Economies." + commandSection + ".Item.EconomyItem.ignore-lore");

            if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand.length == 1) {
                event.setCancelled(true);
            } else if (splitCommand[0].equalsIgnoreCase("/" + commandSection) && splitCommand[1].equalsIgnoreCase("withdraw")) {
                // Two tokens, or three whose amount fails MultiEconomies.AMOUNT, get the usage or
                // no-permission message; four or more tokens match no branch and the command is
                // left uncancelled.
                if (splitCommand.length == 2 || (splitCommand.length == 3 && !splitCommand[2].matches(MultiEconomies.AMOUNT))) {
                    event.setCancelled(true);
                    if (player.hasPermission(permissionPlayer)) {
                        if (!economyUSE.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(economyUSE);
                        }
                    } else {
                        if (!permissionNoPermission.equalsIgnoreCase("ignore")) {
                            event.getPlayer().sendMessage(permissionNoPermission);
                        }
                    }
                } else if (splitCommand.length == 3) {
                    event.setCancelled(true);
                    if (player.hasPermission(permissionPlayer)) {
                        double amount = Double.parseDouble(splitCommand[2]);
                        String getUUID = String.valueOf(event.getPlayer().getUniqueId());
                        // The stored balance is read without a default, so this path expects the
                        // player to already have an entry for this economy.
                        double getBalance = Double.parseDouble(data.getString("Players." + getUUID + "." + commandSection));
                        // Items come only in whole units, so both values are truncated toward zero
                        // for the check, while balanceLeft keeps the balance's fraction. Example:
                        // balance 10.5 and amount 3.7 give amountInt 3, balance 7 (allowed) and
                        // balanceLeft 7.5.
                        int balanceInt = (int) getBalance;
                        int amountInt = (int) amount;
                        int balance = balanceInt - amountInt;
                        double balanceLeft = getBalance - amountInt;
                        // The withdrawal goes ahead when the whole-unit balance covers the
                        // whole-unit amount and that amount is not negative.
                        if (balance >= 0 && amountInt >= 0) {
                            List<String> lore = new ArrayList<>();
                            // firstEmpty returns -1 when no storage slot is free, and the result
                            // must also not be 36. The request must be at most 2304 items;
                            // otherwise the inventory message is sent even if there is room.
                            if (event.getPlayer().getInventory().firstEmpty() != 36 && event.getPlayer().getInventory().firstEmpty() != -1 && amountInt <= 2304) {
                                ItemStack stack = null;
                                String materialID = String.valueOf(material).toUpperCase();

                                // Tools, armour and other damageable items are created without a data value
                                if (materialID.contains("_SWORD") || materialID.contains("_AXE") || materialID.contains("_PICKAXE") || materialID.contains("_SHOVEL") || materialID.contains("_HOE") || materialID.contains("_HELMET") ||
                                    materialID.contains("_CHESTPLATE") || materialID.contains("_LEGGINGS") || materialID.contains("_BOOTS") || materialID.contains("BOW") || materialID.contains("SHEARS") || materialID.contains("_ROD") ||
                                    materialID.contains("CARROT_ON_A_STICK") || materialID.contains("FLINT_AND_STEEL") || materialID.contains("ELYTRA")) {
                                    stack = new ItemStack(material, amountInt);
                                } else {
                                    // Other materials get the configured data value as the stack's
                                    // damage value.
                                    stack = new ItemStack(material, amountInt, (short) materialShort);
                                }

                                ItemMeta meta = stack.getItemMeta();
                                if (ignoreName.equalsIgnoreCase("false")) {
                                    // Name and lore use '&' colour codes through ChatColor, unlike
                                    // the messages, which go through HexColor.
                                    String itemName = ChatColor.translateAlternateColorCodes('&', config.getString("Config.Economies." + commandSection + ".Item.EconomyItem.name"));
                                    meta.setDisplayName(itemName);
                                }
                                if (ignoreLore.equalsIgnoreCase("false")) {
                                    List<String> itemLore = config.getStringList("Config.Economies." + commandSection + ".Item.EconomyItem.lore");
                                    for (int i = 0; i < itemLore.size(); i++) {
                                        String loreWC = ChatColor.translateAlternateColorCodes('&', itemLore.get(i));
                                        lore.add(loreWC);
                                    }
                                    meta.setLore(lore);
                                }
                                if (enchantedItem.equalsIgnoreCase("true")) {
                                    // HIDE_ENCHANTS keeps the Lure line out of the tooltip, so the
                                    // item shows the enchanted glint without listing the
                                    // enchantment.
                                    meta.addEnchant(Enchantment.LURE, 1, true);
                                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                }
                                String hideAttributes = config.getString("Config.Economies." + commandSection + ".Item.EconomyItem.attributes");
                                // An attributes value of "false" hides the attribute lines; any
                                // other value leaves them shown.
                                if (hideAttributes.equalsIgnoreCase("false")) {
                                    meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
                                }

                                stack.setItemMeta(meta);
                                // Items that find no free slot stay in the balance.
                                int itemsLeft = 0;
                                // addItem returns the stacks it could not place; summing their
                                // amounts gives the count that did not fit. Example: 3 requested
                                // with 2 left over reports 1 withdrawn, and the 2 are added back,
                                // so balance 10.5 ends at 9.5.
                                for (ItemStack left : event.getPlayer().getInventory().addItem(stack).values()) {
                                    itemsLeft += left.getAmount();
                                }
                                if (!economy.equalsIgnoreCase("ignore")) {
                                    event.getPlayer().sendMessage(economy.replaceAll("%amount%", String.valueOf(amountInt - itemsLeft)));
                                }
                                data.set("Players." + getUUID + "." + commandSection, balanceLeft + itemsLeft);
                                main.savePlayerdata();
                            } else {
                                if (!economyInvEmpty.equalsIgnoreCase("ignore")) {
                                    event.getPlayer().sendMessage(economyInvEmpty);
                                }
                            }
                        } else {
                            if (!economyNotEnough.equalsIgnoreCase("ignore")) {
                                event.getPlayer().sendMessage(economyNotEnough);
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

/*
 * Converts a held economy item into balance when a player right-clicks with it. For each
 * interaction, claimItem compares the item in hand with the material and data of every economy
 * listed under Config.Economies. For each economy that matches, itemActions runs the further
 * checks: permission, display name, lore, a hidden LURE enchantment and hidden attributes. When a
 * right click on air or on a block passes every enabled check, the whole held stack is removed,
 * its item count is added to the player's stored balance for that economy, and the player data is
 * saved through the plugin instance. Neither method keeps state of its own; both read
 * configuration and player data from the plugin on each call.
 */
package braneno.multieconomies;

import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import braneno.multieconomies.utils.HexColor;

/**
 * Holds only the plugin instance. Everything else it uses, such as economy settings, messages and
 * balances, is looked up through that instance during each event.
 */
public class EconomiesItem implements Listener {
    /**
     * Plugin instance that supplies getConfig, getPlayerdata and savePlayerdata. Nothing is cached
     * between events, so each interaction is evaluated from scratch against the current objects.
     */
    private final MultiEconomies main;
    /**
     * Takes the plugin instance used for every configuration and player-data lookup. The listener
     * needs no other setup.
     */
    public EconomiesItem(MultiEconomies main){
        this.main=main;
    }

    /**
     * Bukkit calls this handler for player interactions of every action type, including left
     * clicks. claimItem does not filter by action, so the right-click restriction is applied
     * later, inside itemActions.
     */
    @EventHandler
    public void claimItem(PlayerInteractEvent event){
        // The held item's material name and durability, and the configured material and data, are
        // all kept as strings so they can be compared with equals.
        String itemMaterial;
        String pathMaterial;
        String itemMaterialShort;
        String pathMaterialShort;
        // Fetched once per event and shared by every economy checked in the loop below.
        FileConfiguration config = main.getConfig();

        // getKeys(false) returns only the direct children of Config.Economies, so each child name
        // is one economy. A key Gold leads to paths such as
        // Config.Economies.Gold.Item.EconomyItem.material. Every economy whose item matches calls
        // itemActions in turn, so one click can be evaluated for several economies.
        for(String economyName: config.getConfigurationSection("Config.Economies").getKeys(false)){
                        // Enum name of the held material, for example GOLD_NUGGET. The configured
                        // material must equal this text once upper-cased.
                        itemMaterial = String.valueOf(event.getPlayer().getInventory().getItemInHand().getType());
                        // Durability of the held stack as a decimal string, e.g. "0". It is
                        // compared with the configured data text character by character, so a
                        // configured "00" does not match a held "0".
                        itemMaterialShort = String.valueOf(event.getPlayer().getInventory().getItemInHand().getDurability());
                        // Configured material name for this economy's item, read from the
                        // Item.EconomyItem section.
                        pathMaterial = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.material");
                        // Configured data value, kept as text for the string comparison in the
                        // non-tool branch.
                        pathMaterialShort = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.data");
                        // Material.valueOf needs the configured name to be an exact enum constant.
                        // An unknown or lowercase name throws IllegalArgumentException here,
                        // before any comparison takes place.
                        Material material = Material.valueOf(pathMaterial);
                        Integer.parseInt(config.getString("Config.Economies." + economyName + ".Item.EconomyItem.data"));
                        // The enum name decides below whether durability is part of the match. The
                        // test uses substring checks, so any material whose name contains one of
                        // the listed words takes the material-only branch.
                        String materialID= String.valueOf(material).toUpperCase();
            // Tools, weapons and armour lose durability, so only the material is compared for them
            if(materialID.contains("SWORD") || materialID.contains("AXE") || materialID.contains("PICKAXE") || materialID.contains("SHOVEL")
                    || materialID.contains("HOE") || materialID.contains("HELMET") || materialID.contains("CHESTPLATE") || materialID.contains("LEGGINGS")
                    || materialID.contains("BOOTS") || materialID.contains("BOW") || materialID.contains("SHEARS") || materialID.contains("ROD") ||
                    materialID.contains("CARROT_ON_A_STICK") || materialID.contains("FLINT_AND_STEEL") || materialID.contains("ELYTRA") ||
                    materialID.contains("TRIDENT") || materialID.contains("CROSSBOW") || materialID.contains("WARPED_FUNGUS_ON_A_STICK") || materialID.contains("SHIELD")){
                // Only the material name has to match here. A DIAMOND_SWORD worn down to
                // durability 120 still matches a configured DIAMOND_SWORD with data 0.
                if(itemMaterial.equals(pathMaterial.toUpperCase())){
                    itemActions(event,economyName);
                }
            }else{
                // For every other material, both the type and the durability string must match.
                // PAPER with durability 3 does not match a configured PAPER with data 0, and
                // itemActions is not called for it.
                boolean materialItem= itemMaterial.equals(pathMaterial.toUpperCase()) && itemMaterialShort.equals(pathMaterialShort);
                if(materialItem){
                      itemActions(event,economyName);
                }
            }
                }

        }
    /**
     * Evaluates one economy for the current click. It builds the messages and lookup values first,
     * then walks nested checks for right clicks on air or on a block. Only when all enabled checks
     * pass does it credit the held stack and remove it. Any other action falls through both
     * branches and changes nothing. Within this class it is called only from claimItem, after the
     * material and data match.
     */
    public void itemActions(PlayerInteractEvent event, String economyName){
                // Economy settings and message texts are read from the plugin configuration.
                FileConfiguration config = main.getConfig();
            // Balances live in this player-data object under Players.<uuid>.<economy>, and the
            // same object is written to when a claim succeeds.
            FileConfiguration data = main.getPlayerdata();
            // A new HexColor is created on each call and used only to format the two message texts
            // below.
            HexColor hexColor= new HexColor();
        // Compared later with equals("true"), so only the exact lowercase text true demands the
        // hidden LURE enchantment. Any other value, such as True or false, selects the branch that
        // requires the item to carry no LURE at all.
        String enchantedItem=config.getString("Config.Economies." + economyName + ".Item.EconomyItem.enchanted");
        // Permission node tested with hasPermission before any name, lore or enchantment check.
        String permissionPlayer= config.getString("Config.Economies." + economyName + ".Permissions.permission-economy-claim-item");
        // %economy_name% is filled in before HexColor.hex is applied. The finished text is later
        // compared case-insensitively with ignore, and that value suppresses the denial message.
        String permissionNoPermission = hexColor.hex(config.getString("Config.Economies." + economyName + ".Messages.Others.economy-no-permission").replaceAll("%economy_name%", economyName));
        ItemStack itemHand;
        // This one stack reference is what every later check reads, and its amount is what gets
        // credited.
        itemHand = event.getPlayer().getItemInHand();
        // Claim message with %economy_name% already filled in. %amount% is replaced at send time,
        // because the stack size is read only once a branch is chosen.
        String economyAddItem=hexColor.hex(config.getString("Config.Economies." + economyName + ".Messages.Withdraw.economy-withdraw-add-item").replaceAll("%economy_name%", economyName));
        // The UUID string forms the middle segment of the balance path, so each player has one
        // balance per economy.
        String uuid= String.valueOf((event.getPlayer().getUniqueId()));
        // The balance is stored as text under Players.<uuid>.<economy>; a player who has not run a
        // command yet has no entry, which counts as 0.
        double balance= Double.parseDouble(data.getString("Players." + uuid + "." + economyName, "0"));
        int itemAmount;
        String itemName;
        String pathName;
        String itemLore;
        String pathLore;
        // A double, so a fractional stored balance such as 12.7 keeps its fraction when the stack
        // count is added.
        double addAmount;
        // Colour codes are stripped from the display name, so a held item shown as a gold Coin
        // compares as the plain text Coin.
        itemName = ChatColor.stripColor(itemHand.getItemMeta().getDisplayName());
        // The configured lore list becomes one string in List's bracketed form, has & codes
        // translated, is wrapped in a one-element list and is stripped again at the next step. A
        // lore of [&7Worth 1] therefore ends up as the text [[Worth 1]].
        List<String> pathLoreWC= (Collections.singletonList(ChatColor.translateAlternateColorCodes('&', String.valueOf(config.getStringList("Config.Economies." + economyName + ".Item.EconomyItem.lore")))));
        // The held item's lore goes through the same steps, so both sides carry the same outer
        // brackets and comma separators. They are compared as whole strings, which means the line
        // order and every line must agree.
        List<String> itemLoreLineWC= (Collections.singletonList(ChatColor.translateAlternateColorCodes('&', String.valueOf(itemHand.getItemMeta().getLore()))));
        pathLore = ChatColor.stripColor(String.valueOf(pathLoreWC));
        itemLore = ChatColor.stripColor(String.valueOf(itemLoreLineWC));
        // Only the value false, in any case, enables the name check. Any other text, for example
        // true, skips it.
        String ignoreName = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.ignore-name");
        // Same rule for lore: false in any case enables the lore comparison, and any other value
        // skips it.
        String ignoreLore = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.ignore-lore");
        // Only right clicks on air or on a block are handled. Each branch nests the checks in the
        // same order: permission, then name if enabled, then lore if enabled, then the enchantment
        // rule, then the attribute rule. Each combination of enabled checks carries its own copy
        // of the crediting steps.
        if(event.getAction() == Action.RIGHT_CLICK_AIR){
            // The event is cancelled where the item is claimed, and for a player without
            // permission, so he cannot use or place the item by right-clicking.
            if(event.getPlayer().hasPermission(permissionPlayer)) {
                // Name check enabled. The configured name is colour-translated and then stripped,
                // so a config value of &6Coin matches a held item named Coin in any colour.
                if (ignoreName.equalsIgnoreCase("false")) {
                    pathName = ChatColor.translateAlternateColorCodes('&', config.getString("Config.Economies." + economyName + ".Item.EconomyItem.name"));
                    pathName = ChatColor.stripColor(pathName);
                    // The comparison is case-sensitive, so a configured Coin does not match a held
                    // item named coin. A mismatch ends the evaluation silently, without cancelling
                    // the event.
                    if (pathName.equals(itemName)) {
                        // Lore check enabled, and the name has already matched.
                        if (ignoreLore.equalsIgnoreCase("false")) {
                            // Compares the bracketed, colour-stripped forms built at the top of
                            // the method. An item with one extra lore line produces a different
                            // string and is left alone.
                            if (pathLore.equals(itemLore)) {
                                // Enchanted item required. The check below wants LURE present, at
                                // level exactly 1, and hidden from the tooltip.
                                if (enchantedItem.equals("true")) {
                                    // Read from the stack. A stack without LURE reports level 0
                                    // and fails the level test below.
                                    int levelItem = itemHand.getEnchantmentLevel(Enchantment.LURE);
                                    if (itemHand.getItemMeta().hasEnchant(Enchantment.LURE) && levelItem == 1
                                            && itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
                                        // The attributes option is read only once the enchantment
                                        // rule has passed.
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            // false, in any case, means the stack must carry
                                            // HIDE_ATTRIBUTES. Any other value skips that flag
                                            // check and goes straight to crediting in the else
                                            // branch.
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                // Without the HIDE_ATTRIBUTES flag nothing happens:
                                                // no message, no cancellation, and the click
                                                // proceeds as normal.
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    // The whole stack counts, one balance unit per item.
                                                    itemAmount = itemHand.getAmount();
                                                    // A stored 12.7 with 5 items in hand becomes 17.7.
                                                    addAmount = balance + itemAmount;
                                                // The message is sent before the slot is cleared and
                                                // uses the same count that is credited. Setting the
                                                // message to ignore suppresses it without affecting
                                                // the claim.
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                }
                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                    event.setCancelled(true);
                                                    // Clearing the held slot removes the entire stack at
                                                    // once, matching the amount credited. A stack of 5
                                                    // adds 5 and leaves the slot empty.
                                                    inv.clear(inv.getHeldItemSlot());
                                                    // The new balance replaces the earlier text value.
                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                    // Saving comes after set, so the saved player data
                                                    // holds the new total rather than the previous
                                                    // balance.
                                                    main.savePlayerdata();
                                            }
                                        } else {
                                                    // Attribute option other than false. The stack is
                                                    // credited without looking at HIDE_ATTRIBUTES, so a
                                                    // balance of 3 with a stack of 2 becomes 5.0.
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                        }
                                    }
                                } else {
                                    if (!itemHand.getItemMeta().hasEnchant(Enchantment.LURE)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                // Same attribute rule as in the enchanted branch:
                                                // the flag is required only when the option is
                                                // false.
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                    if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                        event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                            }
                                                            PlayerInventory inv = event.getPlayer().getInventory();
                                                            event.setCancelled(true);
                                                            inv.clear(inv.getHeldItemSlot());
                                                            data.set("Players." + uuid + "." + economyName, addAmount);
                                                            main.savePlayerdata();
                                                    }
                                                } else {
                                                        // Attribute check disabled for a non-enchanted item,
                                                        // so a plain stack of the right name and lore is
                                                        // credited directly.
                                                        itemAmount = itemHand.getAmount();
                                                        addAmount = balance + itemAmount;
                                                    if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                        event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                            }
                                    }
                                }
                            }
                        } else {
                            // Lore check disabled because ignore-lore is not false. The name still
                            // had to match, but the lore may differ freely; the enchantment and
                            // attribute rules follow unchanged.
                            if (enchantedItem.equals("true")) {
                                int levelItem = itemHand.getEnchantmentLevel(Enchantment.LURE);
                                    // Same three-part LURE test as in the lore-checked branch,
                                    // applied here after the name alone has matched.
                                    if (itemHand.getItemMeta().hasEnchant(Enchantment.LURE) && levelItem == 1 && itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                        if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                            event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                            }
                                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                                event.setCancelled(true);
                                                                inv.clear(inv.getHeldItemSlot());
                                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                                main.savePlayerdata();
                                                }
                                            } else {
                                                // Credits when attributes is not false, for an
                                                // enchanted item whose name matched and whose lore
                                                // was not checked.
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                            }
                                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                                    event.setCancelled(true);
                                                                    inv.clear(inv.getHeldItemSlot());
                                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                                    main.savePlayerdata();
                                        }
                                    }
                                } else {
                                    // Non-enchanted requirement with lore ignored: any stack of
                                    // the right name and no LURE reaches the attribute rule.
                                    if (!itemHand.getItemMeta().hasEnchant(Enchantment.LURE)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                    if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                        event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                        }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                                }
                                            } else {
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                            }
                                    }
                                }
                            }
                    }
                } else {
                    // Name check disabled, so any display name is accepted and the chain starts at
                    // the lore comparison.
                    if (ignoreLore.equalsIgnoreCase("false")) {
                        // With the name skipped, the lore string alone identifies the item among
                        // stacks of the configured material.
                        if (pathLore.equals(itemLore)) {
                            if (enchantedItem.equals("true")) {
                                int levelItem = itemHand.getEnchantmentLevel(Enchantment.LURE);
                                    if (itemHand.getItemMeta().hasEnchant(Enchantment.LURE) && levelItem == 1 && itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                        if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                            event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                            }
                                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                                event.setCancelled(true);
                                                                inv.clear(inv.getHeldItemSlot());
                                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                                main.savePlayerdata();
                                                }
                                            } else {
                                                // Credits an enchanted item identified by lore only,
                                                // without the HIDE_ATTRIBUTES test.
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                        }
                                    }
                                } else {
                                    // Lore matched and enchanted is not true, so the stack must
                                    // have no LURE before the attribute rule applies.
                                    if (!itemHand.getItemMeta().hasEnchant(Enchantment.LURE)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                    if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                        event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                                event.setCancelled(true);
                                                                inv.clear(inv.getHeldItemSlot());
                                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                                main.savePlayerdata();
                                                }
                                            } else {
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                         PlayerInventory inv = event.getPlayer().getInventory();
                                                         event.setCancelled(true);
                                                         inv.clear(inv.getHeldItemSlot());
                                                         data.set("Players." + uuid + "." + economyName, addAmount);
                                                         main.savePlayerdata();
                                            }
                                    }
                                }
                            }
                    } else {
                        // Both name and lore checks disabled. Only the material and data from
                        // claimItem, the enchantment rule and the attribute rule decide the claim.
                        // With enchanted not true and attributes not false, any plain stack of the
                        // configured material and data is claimed.
                        if (enchantedItem.equals("true")) {
                            int levelItem = itemHand.getEnchantmentLevel(Enchantment.LURE);
                                    if (itemHand.getItemMeta().hasEnchant(Enchantment.LURE) && levelItem == 1 && itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                    if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                        event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                                event.setCancelled(true);
                                                                inv.clear(inv.getHeldItemSlot());
                                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                                main.savePlayerdata();
                                                }
                                            } else {
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                                event.setCancelled(true);
                                                                inv.clear(inv.getHeldItemSlot());
                                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                                main.savePlayerdata();
                                        }
                                    }
                                } else {
                                    // Neither name nor lore is checked, and the stack must simply
                                    // have no LURE enchantment.
                                    if (!itemHand.getItemMeta().hasEnchant(Enchantment.LURE)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                    if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                        event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                                event.setCancelled(true);
                                                                inv.clear(inv.getHeldItemSlot());
                                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                                main.savePlayerdata();
                                                }
                                            } else {
                                                // Loosest path: there is no name, lore,
                                                // enchantment-flag or attribute test, only the
                                                // absence of LURE. A balance of 0 with a stack of 64
                                                // becomes 64.0.
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                                event.setCancelled(true);
                                                                inv.clear(inv.getHeldItemSlot());
                                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                                main.savePlayerdata();
                                            }
                                    }
                                }
                            }
                    }
                }else{
                     // Reached for any held item that passed claimItem's material and data match,
                     // even one whose name or lore differ, because permission is tested first. The
                     // event is cancelled before the optional message.
                     event.setCancelled(true);
                     // A denial text of ignore, in any case, silences the message, but the event
                     // stays cancelled.
                     if(!permissionNoPermission.equalsIgnoreCase("ignore")){
                         event.getPlayer().sendMessage(permissionNoPermission);
                     }
                    }
            }else if(event.getAction() == Action.RIGHT_CLICK_BLOCK){
                // Clicking a block follows the same checks as clicking air. A claimed or denied
                // item cancels the event, so the block is not used and the item is not placed.
                if(event.getPlayer().hasPermission(permissionPlayer)) {
                    // Block-click name check, built the same way as for air: the configured name
                    // is translated, stripped and compared exactly with the stripped display name.
                    if (ignoreName.equalsIgnoreCase("false")) {
                        pathName = ChatColor.translateAlternateColorCodes('&', config.getString("Config.Economies." + economyName + ".Item.EconomyItem.name"));
                        pathName = ChatColor.stripColor(pathName);
                        if (pathName.equals(itemName)) {
                            // Lore check for block clicks, using the same bracketed strings
                            // computed once at the top of the method.
                            if (ignoreLore.equalsIgnoreCase("false")) {
                                if (pathLore.equals(itemLore)) {
                                    if (enchantedItem.equals("true")) {
                                        int levelItem = itemHand.getEnchantmentLevel(Enchantment.LURE);
                                        // Enchanted items clicked on a block must pass the same
                                        // LURE level 1 plus HIDE_ENCHANTS test before the
                                        // attribute rule.
                                        if (itemHand.getItemMeta().hasEnchant(Enchantment.LURE) && levelItem == 1
                                                && itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
                                            String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                    if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                        event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        // Cancelling here keeps the stack from being placed
                                                        // against the clicked block once it has been
                                                        // credited.
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                                }
                                            } else {
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                }
                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                    event.setCancelled(true);
                                                    inv.clear(inv.getHeldItemSlot());
                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                    main.savePlayerdata();
                                            }
                                        }
                                    } else {
                                        // Non-enchanted requirement for block clicks: any LURE
                                        // level on the item stops the claim.
                                        if (!itemHand.getItemMeta().hasEnchant(Enchantment.LURE)) {
                                            String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                            if (attributesOption.equalsIgnoreCase("false")) {
                                                if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                    itemAmount = itemHand.getAmount();
                                                    addAmount = balance + itemAmount;
                                                    if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                        event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                    }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                                }
                                            } else {
                                                // Block click with attribute checking disabled. The
                                                // count is added and the slot cleared exactly as in
                                                // the air branch.
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                }
                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                event.setCancelled(true);
                                                inv.clear(inv.getHeldItemSlot());
                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                main.savePlayerdata();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Lore ignored on a block click, so only the matched name and the
                                // enchantment and attribute rules remain.
                                if (enchantedItem.equals("true")) {
                                    int levelItem = itemHand.getEnchantmentLevel(Enchantment.LURE);
                                    if (itemHand.getItemMeta().hasEnchant(Enchantment.LURE) && levelItem == 1 && itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                        if (attributesOption.equalsIgnoreCase("false")) {
                                            if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                            }
                                        } else {
                                            itemAmount = itemHand.getAmount();
                                            addAmount = balance + itemAmount;
                                            if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                            }
                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                    event.setCancelled(true);
                                                    inv.clear(inv.getHeldItemSlot());
                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                    main.savePlayerdata();
                                        }
                                    }
                                } else {
                                    // Name matched, lore ignored, no LURE allowed: the last gate
                                    // on this path is the attribute option.
                                    if (!itemHand.getItemMeta().hasEnchant(Enchantment.LURE)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                        if (attributesOption.equalsIgnoreCase("false")) {
                                            if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                            }
                                        } else {
                                            itemAmount = itemHand.getAmount();
                                            addAmount = balance + itemAmount;
                                            if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                            }
                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                    event.setCancelled(true);
                                                    inv.clear(inv.getHeldItemSlot());
                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                    main.savePlayerdata();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Name ignored on a block click, so the lore string is the first
                        // identifying check.
                        if (ignoreLore.equalsIgnoreCase("false")) {
                            if (pathLore.equals(itemLore)) {
                                if (enchantedItem.equals("true")) {
                                    int levelItem = itemHand.getEnchantmentLevel(Enchantment.LURE);
                                    if (itemHand.getItemMeta().hasEnchant(Enchantment.LURE) && levelItem == 1 && itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                        if (attributesOption.equalsIgnoreCase("false")) {
                                            if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                            }
                                        } else {
                                            itemAmount = itemHand.getAmount();
                                            addAmount = balance + itemAmount;
                                            if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                            }
                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                    event.setCancelled(true);
                                                    inv.clear(inv.getHeldItemSlot());
                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                    main.savePlayerdata();
                                        }
                                    }
                                } else {
                                    // Lore matched and enchanted not true, so the stack must carry
                                    // no LURE before it is credited.
                                    if (!itemHand.getItemMeta().hasEnchant(Enchantment.LURE)) {
                                        String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                        if (attributesOption.equalsIgnoreCase("false")) {
                                            if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                                itemAmount = itemHand.getAmount();
                                                addAmount = balance + itemAmount;
                                                if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                    event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                                }
                                                        PlayerInventory inv = event.getPlayer().getInventory();
                                                        event.setCancelled(true);
                                                        inv.clear(inv.getHeldItemSlot());
                                                        data.set("Players." + uuid + "." + economyName, addAmount);
                                                        main.savePlayerdata();
                                            }
                                        } else {
                                            itemAmount = itemHand.getAmount();
                                            addAmount = balance + itemAmount;
                                            if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                            }
                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                    event.setCancelled(true);
                                                    inv.clear(inv.getHeldItemSlot());
                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                    main.savePlayerdata();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (enchantedItem.equals("true")) {
                                int levelItem = itemHand.getEnchantmentLevel(Enchantment.LURE);
                                if (itemHand.getItemMeta().hasEnchant(Enchantment.LURE) && levelItem == 1 && itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ENCHANTS)) {
                                    String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                    if (attributesOption.equalsIgnoreCase("false")) {
                                        if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                            itemAmount = itemHand.getAmount();
                                            addAmount = balance + itemAmount;
                                            if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                            }
                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                    event.setCancelled(true);
                                                    inv.clear(inv.getHeldItemSlot());
                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                    main.savePlayerdata();
                                        }
                                    } else {
                                        itemAmount = itemHand.getAmount();
                                        addAmount = balance + itemAmount;
                                        if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                            event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                        }
                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                event.setCancelled(true);
                                                inv.clear(inv.getHeldItemSlot());
                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                main.savePlayerdata();
                                    }
                                }
                            } else {
                                // Block path with name and lore ignored and no enchantment
                                // allowed. Only the attribute option can still refuse the stack.
                                if (!itemHand.getItemMeta().hasEnchant(Enchantment.LURE)) {
                                    String attributesOption = config.getString("Config.Economies." + economyName + ".Item.EconomyItem.attributes");
                                    if (attributesOption.equalsIgnoreCase("false")) {
                                        if (itemHand.getItemMeta().hasItemFlag(ItemFlag.HIDE_ATTRIBUTES)) {
                                            itemAmount = itemHand.getAmount();
                                            addAmount = balance + itemAmount;
                                            if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                                event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                            }
                                                    PlayerInventory inv = event.getPlayer().getInventory();
                                                    event.setCancelled(true);
                                                    inv.clear(inv.getHeldItemSlot());
                                                    data.set("Players." + uuid + "." + economyName, addAmount);
                                                    main.savePlayerdata();
                                        }
                                    } else {
                                        // Credits the full stack on a block click when attributes
                                        // is not false. For example, 7 held items on a stored 1.5
                                        // give 8.5.
                                        itemAmount = itemHand.getAmount();
                                        addAmount = balance + itemAmount;
                                        if (!economyAddItem.equalsIgnoreCase("ignore")) {
                                            event.getPlayer().sendMessage(economyAddItem.replaceAll("%amount%", String.valueOf(itemAmount)));
                                        }
                                                PlayerInventory inv = event.getPlayer().getInventory();
                                                event.setCancelled(true);
                                                inv.clear(inv.getHeldItemSlot());
                                                data.set("Players." + uuid + "." + economyName, addAmount);
                                                main.savePlayerdata();
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // Block-click denial: cancelling stops both the block interaction and any
                    // placement, and the message is sent unless it is set to ignore.
                    event.setCancelled(true);
                    if(!permissionNoPermission.equalsIgnoreCase("ignore")){
                        event.getPlayer().sendMessage(permissionNoPermission);
                    }
                }

            }



    }
}

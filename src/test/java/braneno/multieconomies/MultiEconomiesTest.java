/*
 * Tests the economy plug-in end to end: each test starts a fresh server on its own temporary
 * folder, enables the plug-in from its plugin.yml, then drives it through chat commands and click
 * events as steve and alex. Results are checked in two places: the last message a player was sent,
 * and the balances in playerdata.yml, which stored() re-reads from disk. Balances live under
 * "Players.<uuid>.<economy>", and the uuid comes from the player's name, so a player keeps his
 * entry across server restarts.
 */
package braneno.multieconomies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import braneno.multieconomies.utils.HexColor;

/**
 * Runs the plug-in in the stand-in server, enabled from its own plugin.yml and config.yml as a server does.
 * Steve holds every permission, Alex none.
 */
class MultiEconomiesTest {
    /**
     * Compared with colours stripped, so only the text of the configured message counts.
     */
    private static final String NO_PERMISSION = "You may not do that.";
    private static final String OFFLINE = "That player is not online.";

    /**
     * JUnit gives each test a new empty folder, so config.yml and playerdata.yml are written fresh
     * every time.
     */
    @TempDir
    File folder;
    private Server server;
    private MultiEconomies plugin;
    private Player steve;
    private Player alex;

    @BeforeEach
    void start() throws Exception {
        // The constructor also hands this server to Bukkit's static lookups, which the plug-in's
        // listeners can then reach.
        server = new Server(folder);
        // load reads plugin.yml through this class loader, builds the class it names and runs
        // onEnable; the cast holds only while plugin.yml names MultiEconomies as its main class.
        plugin = (MultiEconomies) server.load(getClass().getClassLoader());
        steve = server.join("Steve");
        // Player.hasPermission treats "*" as every node, so steve passes every check, while alex,
        // granted nothing, fails them all.
        steve.addPermission("*");
        alex = server.join("Alex");
    }

    /** What playerdata.yml on disk holds for the player. */
    private String stored(Player player, String economy) {
        // Re-reads the file rather than plugin.getPlayerdata(), so only balances that were saved
        // count. getString gives the stored value's toString: a fresh registration reads "0",
        // while a result of set or add reads as a double such as "7.0".
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/MultiEconomies/playerdata.yml"))
                .getString("Players." + player.getUniqueId() + "." + economy);
    }

    /** The last message the player was told, colours stripped. */
    private static String told(Player player) {
        List<String> messages = player.getMessages();
        // Null when the player has never been sent anything, so an assertion against a message
        // fails instead of throwing.
        return messages.isEmpty() ? null : ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    private PlayerInteractEvent click(Player player, Action action) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, action);
        // The plugin manager calls the listeners before returning, so the event's cancelled flag
        // is final once this line is done.
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** A Gold coin as withdraw makes it, but with the given name and with or without its LURE marker. */
    private static ItemStack goldCoin(String name, boolean lure) {
        // Three nuggets, so a test can check that an ignored click leaves all three in the hand.
        ItemStack coin = new ItemStack(Material.GOLD_NUGGET, 3, (short) 0);
        ItemMeta meta = coin.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        meta.setLore(List.of(ChatColor.translateAlternateColorCodes('&', "&7Right-click to add it to your Gold.")));
        if (lure) {
            meta.addEnchant(Enchantment.LURE, 1, true);
        }
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES);
        coin.setItemMeta(meta);
        return coin;
    }

    @Test
    void startWritesConfigAndPlayerdata() {
        File data = new File(folder, "plugins/MultiEconomies");
        assertEquals(List.of("Gold", "Gems"), List.copyOf(YamlConfiguration.loadConfiguration(new File(data, "config.yml"))
                .getConfigurationSection("Config.Economies").getKeys(false)));
        assertTrue(new File(data, "playerdata.yml").isFile());

        // The first command of the first player: Data must have run before the balance is read.
        steve.chat("/Gold");
        // A balance that was just registered at 0 still shows two decimals.
        assertEquals("Your Gold: 0.00", told(steve));
    }

    @Test
    void anyCommandRegistersThePlayerAndKeepsHisBalances() {
        alex.chat("/spawn");
        assertEquals("0", stored(alex, "Gold"));
        assertEquals("0", stored(alex, "Gems"));
        assertEquals("Alex", YamlConfiguration.loadConfiguration(new File(folder, "plugins/MultiEconomies/playerdata.yml"))
                .getString("Players." + alex.getUniqueId() + ".name"));

        steve.chat("/Gold set Alex 7");
        alex.chat("/spawn");
        assertEquals("7.0", stored(alex, "Gold"));

        // An economy whose name is part of another key (Gem of Gems) is still created. Data alone
        // runs here: the other listeners need the economy's whole config.
        plugin.getConfig().set("Config.Economies.Gem.aliases", false);
        // Config.Economies.Gem exists only because set() made it along its path. Gem is a prefix
        // of Gems, yet a separate "Gem" entry must still be written.
        new Data(plugin).dataRegister(new PlayerCommandPreprocessEvent(alex, "/spawn"));
        assertEquals("0", stored(alex, "Gem"));
    }

    @Test
    void ownBalanceIsToldInCurrencyFormat() {
        steve.chat("/Gold set Steve 1234.5");
        steve.chat("/Gold");
        // 1234.5 is shown with a thousands separator and two decimals.
        assertEquals("Your Gold: 1,234.50", told(steve));

        alex.chat("/Gold");
        assertEquals(NO_PERMISSION, told(alex));
    }

    @Test
    void balanceOfAnotherPlayer() {
        alex.chat("/spawn");
        steve.chat("/Gems balance alex");
        // The lower-case "alex" still reports under the stored name "Alex"; a name with no entry
        // gets the no-account message instead.
        assertEquals("Alex has 0.00 Gems", told(steve));
        steve.chat("/Gems balance Nobody");
        assertEquals("Nobody has no Gems account.", told(steve));
    }

    @Test
    void helpListsAdminOrPlayerLines() {
        steve.chat("/Gold help");
        // An admin gets a title and four command lines; index 3 is the line for the all-player
        // commands.
        assertEquals(5, steve.getMessages().size());
        assertEquals("/Gold setall|addall|removeall <amount>", ChatColor.stripColor(steve.getMessages().get(3)));

        alex.chat("/Gold help");
        assertEquals(NO_PERMISSION, told(alex));
        alex.addPermission("multieconomies.gold.help");
        alex.chat("/Gold help");
        // Index 0 holds the refusal from alex's first try, so the help lines start at index 1.
        assertEquals(List.of("Gold help", "/Gold - your balance", "/Gold withdraw <amount> - take items out"),
                alex.getMessages().subList(1, 4).stream().map(ChatColor::stripColor).toList());
    }

    @Test
    void setReplacesTheBalanceAndSetAllDoesForEveryoneOnline() {
        steve.chat("/Gold set Alex 10");
        assertEquals("10.0", stored(alex, "Gold"));
        // The messages show the amount as typed ("10"), while the file holds the double 10.0.
        assertEquals("Alex now has 10 Gold.", told(steve));
        assertEquals("Your Gold was set to 10.", told(alex));

        steve.chat("/Gold setall 3");
        assertEquals("3.0", stored(alex, "Gold"));
        assertEquals("3.0", stored(steve, "Gold"));
        assertEquals("Your Gold was set to 3.", told(alex));
    }

    @Test
    void addAddsToTheStoredBalance() {
        alex.chat("/spawn");
        steve.chat("/Gold set Alex 10.5");
        steve.chat("/Gold add Alex 2");
        // 10.5 + 2 = 12.5, added to the stored value rather than replacing it.
        assertEquals("12.5", stored(alex, "Gold"));
        assertEquals("Gave 2 Gold to Alex.", told(steve));

        // Bob and Carl have run no command, so no balance is stored for them yet: it counts as 0.
        Player bob = server.join("Bob");
        steve.chat("/Gold add Bob 2");
        assertEquals("2.0", stored(bob, "Gold"));
        Player carl = server.join("Carl");

        // alex 12.5 + 1 = 13.5; steve and carl start from 0 and end at 1.0, so both a registered
        // and an unregistered player are counted as online.
        steve.chat("/Gold addall 1");
        assertEquals("13.5", stored(alex, "Gold"));
        assertEquals("1.0", stored(steve, "Gold"));
        assertEquals("1.0", stored(carl, "Gold"));
        assertEquals("You got 1 Gold.", told(alex));
    }

    @Test
    void removeTakesOffButNeverBelowZero() {
        alex.chat("/spawn");
        steve.chat("/Gold set Steve 10");
        steve.chat("/Gold set Alex 6");
        steve.chat("/Gold remove Alex 4");
        assertEquals("2.0", stored(alex, "Gold"));
        assertEquals("4 Gold was taken from you.", told(alex));

        // 3 is more than alex's 2.0, so the removal is refused whole; the balance never goes below
        // zero.
        steve.chat("/Gold remove Alex 3");
        assertEquals("Alex has only 2.0 Gold.", told(steve));
        assertEquals("2.0", stored(alex, "Gold"));

        // steve has 10 - 5 = 5.0, while alex, with 2.0, is skipped rather than cleared, and steve
        // gets one summary message.
        steve.chat("/Gold removeall 5");
        assertEquals("5.0", stored(steve, "Gold"));
        assertEquals("2.0", stored(alex, "Gold"));
        assertEquals("Some players had too little Gold.", told(steve));
    }

    @Test
    void withdrawTurnsBalanceIntoEconomyItems() {
        steve.chat("/Gold set Steve 10");
        steve.chat("/Gold withdraw 5");
        assertEquals("You withdrew 5 Gold.", told(steve));
        // 10 - 5: the withdrawn amount leaves the balance and appears as five nuggets in the hand.
        assertEquals("5.0", stored(steve, "Gold"));
        ItemStack coins = steve.getItemInHand();
        assertEquals(Material.GOLD_NUGGET, coins.getType());
        assertEquals(5, coins.getAmount());
        ItemMeta meta = coins.getItemMeta();
        assertEquals("Gold coin", ChatColor.stripColor(meta.getDisplayName()));
        assertEquals(List.of("Right-click to add it to your Gold."), meta.getLore().stream().map(ChatColor::stripColor).toList());
        // The LURE enchantment marks the coin as an economy item; the two flags hide it and the
        // item's attributes.
        assertEquals(1, coins.getEnchantmentLevel(Enchantment.LURE));
        assertTrue(meta.hasItemFlag(ItemFlag.HIDE_ENCHANTS) && meta.hasItemFlag(ItemFlag.HIDE_ATTRIBUTES));

        steve.chat("/Gold withdraw 6");
        assertEquals("You do not have that much Gold.", told(steve));
        assertEquals("5.0", stored(steve, "Gold"));
        assertEquals(5, steve.getItemInHand().getAmount());

        // One slot is left free: 64 of 100 fit, and the other 36 stay in the balance.
        steve.getInventory().addItem(new ItemStack(Material.EMERALD, 34 * 64));
        // 34 stacks of 64 emeralds fill the inventory before the withdraw.
        steve.chat("/Gold set Steve 100");
        steve.chat("/Gold withdraw 100");
        assertEquals("You withdrew 64 Gold.", told(steve));
        assertEquals("36.0", stored(steve, "Gold"));
    }

    @Test
    void rightClickClaimsTheHeldEconomyItems() {
        steve.chat("/Gold set Steve 10");
        steve.chat("/Gold withdraw 4");
        // Set 10, withdraw 4 leaves 6; the click returns the 4 for 10.0 and cancels the event, so
        // the click does nothing else.
        assertTrue(click(steve, Action.RIGHT_CLICK_AIR).isCancelled());
        assertEquals("10.0", stored(steve, "Gold"));
        assertEquals("4 Gold added to your balance.", told(steve));
        assertEquals(Material.AIR, steve.getItemInHand().getType());

        steve.chat("/Gems set Steve 3");
        steve.chat("/Gems withdraw 3");
        // A right click on a block claims too: Gems goes from 0 back to 3.0 and the hand is empty.
        click(steve, Action.RIGHT_CLICK_BLOCK);
        assertEquals("3.0", stored(steve, "Gems"));
        assertEquals(Material.AIR, steve.getItemInHand().getType());
    }

    @Test
    void itemsThatFailACheckOrALeftClickAreLeftAlone() {
        steve.chat("/spawn");
        // One coin has the wrong name, the other lacks LURE; either check alone must reject the
        // item.
        for (ItemStack item : List.of(goldCoin("&6Fake coin", true), goldCoin("&6Gold coin", false))) {
            steve.getInventory().addItem(item);
            // Not an economy item, so it may still be used as usual.
            assertFalse(click(steve, Action.RIGHT_CLICK_AIR).isCancelled());
            assertEquals(3, steve.getItemInHand().getAmount());
            assertEquals("0", stored(steve, "Gold"));
            // Slot 0 is emptied so the next coin becomes the held item.
            steve.getInventory().clear(0);
        }
        steve.getInventory().addItem(goldCoin("&6Gold coin", true));
        // A real coin on a left click is not claimed: the amount and the balance stay as they
        // were.
        click(steve, Action.LEFT_CLICK_AIR);
        assertEquals(3, steve.getItemInHand().getAmount());
        assertEquals("0", stored(steve, "Gold"));
    }

    @Test
    void everyConfiguredAliasRunsItsEconomysCommand() {
        // "g" and "gd" are read as aliases of the Gold command, and "/GD" matches whatever its
        // case.
        steve.chat("/g set Alex 5");
        assertEquals("5.0", stored(alex, "Gold"));
        steve.chat("/gd add Alex 1");
        assertEquals("6.0", stored(alex, "Gold"));
        steve.chat("/GD");
        assertEquals("Your Gold: 0.00", told(steve));

        // An alias written with its "/" runs the command too, once.
        plugin.getConfig().set("Config.Economies.Gold.command-aliases", List.of("/g"));
        // 6 + 1 = 7.0: a configured "/g" is matched once and not added twice.
        steve.chat("/g add Alex 1");
        assertEquals("7.0", stored(alex, "Gold"));
    }

    @Test
    void hexColorTurnsHexAndAmpersandCodesIntoColours() {
        // The bytes that the BungeeCord chat API gives for #FF5555, followed by the § code for
        // '&6'.
        assertEquals("\u00a7x\u00a7F\u00a7F\u00a75\u00a75\u00a75\u00a75Hi \u00a76there", new HexColor().hex("#FF5555Hi &6there"));
        assertEquals("ignore", new HexColor().hex("ignore"));

        alex.chat("/Gold");
        // Unstripped, alex's refusal carries the same hex sequence, so the configured messages go
        // through HexColor before they are sent.
        assertEquals("\u00a7x\u00a7F\u00a7F\u00a75\u00a75\u00a75\u00a75" + NO_PERMISSION, alex.getMessages().get(0));
    }

    @Test
    void balancesAreReadBackAfterARestart() throws Exception {
        alex.chat("/spawn");
        steve.chat("/Gold set Alex 10");
        // disable runs onDisable, which saves playerdata.yml before the folder is reused.
        server.disable();

        // A new server on the same folder: balances can come only from the file, and "Steve" gets
        // the same uuid as before because the uuid is derived from the name.
        server = new Server(folder);
        server.load(getClass().getClassLoader());
        Player admin = server.join("Steve");
        admin.addPermission("*");
        admin.chat("/Gold balance Alex");
        assertEquals("Alex has 10.00 Gold", told(admin));
    }

    @Test
    void tooFewArgumentsOrNoAmountGetTheUsageMessage() {
        // Each case lacks an argument; noAmount gives "x", which fails the AMOUNT pattern, so the
        // command answers with its usage line instead of an amount error.
        Map<String, String> usage = Map.of(
                "/Gold balance", "Usage: /Gold balance <player>",
                "/Gold set Alex", "Usage: /Gold set <player> <amount>",
                "/Gold setall", "Usage: /Gold setall <amount>",
                "/Gold add", "Usage: /Gold add <player> <amount>",
                "/Gold addall", "Usage: /Gold addall <amount>",
                "/Gold remove Alex", "Usage: /Gold remove <player> <amount>",
                "/Gold removeall", "Usage: /Gold removeall <amount>",
                "/Gold withdraw", "Usage: /Gold withdraw <amount>");
        Map<String, String> noAmount = Map.of(
                "/Gold setall x", "Usage: /Gold setall <amount>",
                "/Gold remove Alex x", "Usage: /Gold remove <player> <amount>",
                "/Gold removeall x", "Usage: /Gold removeall <amount>",
                "/Gold withdraw x", "Usage: /Gold withdraw <amount>");
        for (Map<String, String> commands : List.of(usage, noAmount)) {
            commands.forEach((command, expected) -> {
                // Messages are cleared first, so each command must produce exactly its one usage
                // line; the command string names the failing case.
                steve.getMessages().clear();
                steve.chat(command);
                assertEquals(List.of(expected), steve.getMessages().stream().map(ChatColor::stripColor).toList(), command);
            });
        }
    }

    @Test
    void withoutPermissionNothingChanges() {
        steve.chat("/Gold set Steve 10");
        steve.chat("/Gold withdraw 3");
        // Each refused command leaves the balance at 10 - 3 = 7.0 from steve's own withdraw.
        for (String command : List.of("/Gold set Steve 1", "/Gold add Steve 1", "/Gold remove Steve 1", "/Gold setall 1",
                "/Gold withdraw 1")) {
            alex.getMessages().clear();
            alex.chat(command);
            assertEquals(List.of(NO_PERMISSION), alex.getMessages().stream().map(ChatColor::stripColor).toList(), command);
        }
        assertEquals("7.0", stored(steve, "Gold"));

        // alex holds a real coin yet lacks the claim permission, so all three coins stay in his
        // hand.
        alex.getInventory().addItem(steve.getItemInHand());
        click(alex, Action.RIGHT_CLICK_AIR);
        assertEquals(NO_PERMISSION, told(alex));
        assertEquals(3, alex.getItemInHand().getAmount());
    }

    @Test
    void absentOrPartialNamesAreOffline() {
        alex.chat("/spawn");
        // Server.getPlayer would return alex for "Ale" by prefix match, so the OFFLINE message
        // requires a whole name for set, add and remove.
        for (String command : List.of("/Gold set Nobody 1", "/Gold set Ale 1", "/Gold add Ale 1", "/Gold remove Ale 1")) {
            steve.chat(command);
            assertEquals(OFFLINE, told(steve), command);
        }
        assertEquals("0", stored(alex, "Gold"));
    }

    @Test
    void aMessageSetToIgnoreIsNotSent() {
        // The change is made only in memory, on the loaded config, so it holds for this test
        // alone.
        plugin.getConfig().set("Config.Economies.Gold.Messages.Set.economy-set", "ignore");
        steve.chat("/Gold set Alex 2");
        // Only steve's confirmation is set to "ignore" and is not sent; alex's notice still
        // arrives.
        assertTrue(steve.getMessages().isEmpty());
        assertEquals("Your Gold was set to 2.", told(alex));
    }
}

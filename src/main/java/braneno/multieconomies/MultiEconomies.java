package braneno.multieconomies;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the plugin: config.yml names the economies, playerdata.yml keeps every player's balances, and the
 * listeners read both on each command or click.
 */
public class MultiEconomies extends JavaPlugin {
    /** An amount that the commands take: digits with an optional fraction, such as "5" or "10.5"; never negative. */
    public static final String AMOUNT = "\\d+(\\.\\d+)?";

    private File playerdataFile;
    private FileConfiguration playerdata;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        playerdataFile = new File(getDataFolder(), "playerdata.yml");
        playerdata = YamlConfiguration.loadConfiguration(playerdataFile);
        savePlayerdata();

        PluginManager pluginManager = getServer().getPluginManager();
        // Data goes first: the other listeners read the balances it creates.
        pluginManager.registerEvents(new Data(this), this);
        pluginManager.registerEvents(new EconomiesAliases(this), this);
        pluginManager.registerEvents(new EconomieSet(this), this);
        pluginManager.registerEvents(new EconomiesAdd(this), this);
        pluginManager.registerEvents(new EconomiesRemove(this), this);
        pluginManager.registerEvents(new EconomiesWithdraw(this), this);
        pluginManager.registerEvents(new EconomiesItem(this), this);
        pluginManager.registerEvents(new HelpBalances(this), this);
    }

    @Override
    public void onDisable() {
        savePlayerdata();
    }

    public FileConfiguration getPlayerdata() {
        return playerdata;
    }

    public void savePlayerdata() {
        try {
            playerdata.save(playerdataFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + playerdataFile, e);
        }
    }
}

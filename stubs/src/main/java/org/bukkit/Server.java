// Stand-in for a Bukkit (Minecraft) server, which no registry reachable here serves: it enables plug-ins from their
// plugin.yml, keeps the online players and reads console lines. Run: java -jar bukkit-standin-1.0-server.jar <plug-in jars>
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** A server whose plug-ins keep their data under folder/plugins/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    /** The online player of that name, case ignored, else the first whose name starts with it, else null. */
    public Player getPlayer(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        Player exact = players.get(lower);
        if (exact != null) {
            return exact;
        }
        for (Player player : players.values()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                return player;
            }
        }
        return null;
    }

    /** The online player of that name, who joins first when he is not online. */
    public Player join(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name));
    }

    public void quit(String name) {
        players.remove(name.toLowerCase(Locale.ROOT));
    }

    /** Creates the main class that the plugin.yml in the loader names, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
        plugins.add(plugin);
        System.out.println("[Server] " + name + " v" + description.getString("version") + " enabled");
        return plugin;
    }

    public void disable() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
    }

    /**
     * Runs one console line: "<player> <text>" (the player chats it; "/..." is a command), "perm <player> <node>",
     * "click <player> <ACTION>" or "quit <player>". A player joins when first named. False for "stop".
     */
    public boolean console(String line) {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "perm" -> join(words[1]).addPermission(words[2]);
            case "click" -> pluginManager.callEvent(new PlayerInteractEvent(join(words[1]), Action.valueOf(words[2])));
            case "quit" -> quit(words[1]);
            default -> join(words[0]).chat(line.trim().split(" ", 2)[1]);
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!server.console(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                System.out.println("[Server] Could not run \"" + line + "\": " + e);
            }
        }
        server.disable();
        System.out.println("[Server] stopped");
    }
}

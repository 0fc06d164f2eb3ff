// Stand-in for the Bukkit server API (no registry reachable here serves it): an online player of the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player {
    private final Server server;
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The offline-mode id, made from the name, so a name keeps its id across restarts. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Player getPlayer() {
        return this;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Every message this player was sent, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    /** True for a node granted to this player; "*" grants all. */
    public boolean hasPermission(String node) {
        return permissions.contains("*") || permissions.contains(node);
    }

    /** Text that starts with "/" is a command, handed to the listeners; other text is sent to everyone online. */
    public void chat(String text) {
        if (text.startsWith("/")) {
            server.getPluginManager().callEvent(new PlayerCommandPreprocessEvent(this, text));
        } else {
            for (Player player : server.getOnlinePlayers()) {
                player.sendMessage("<" + name + "> " + text);
            }
        }
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }
}

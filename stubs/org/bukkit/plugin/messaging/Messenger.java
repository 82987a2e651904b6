// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin channels. Stands in for the BungeeCord proxy too (not rebuilt): what a player sends is
 * recorded for it, and deliver() hands in what it forwards from another server.
 */
public class Messenger {
    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, PluginMessageListener> incoming = new HashMap<>();
    private final List<byte[]> sentToProxy = new CopyOnWriteArrayList<>();

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) { outgoing.add(channel); }

    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        // One listener per channel: a second registration replaces the first, where Bukkit keeps
        // and calls every registered listener.
        incoming.put(channel, listener);
    }

    public void send(Player player, String channel, byte[] message) {
        if (!outgoing.contains(channel)) throw new IllegalArgumentException("Channel not registered: " + channel);
        sentToProxy.add(message);
        // Printable form: each length byte of the message shown as '|'
        Bukkit.getServer().print("proxy <- " + player.getName() + " on " + channel, new String(message, java.nio.charset.StandardCharsets.UTF_8).replaceAll("[\\x00-\\x1f]", "|"));
    }

    public List<byte[]> getSentToProxy() { return sentToProxy; }

    public void deliver(String channel, Player via, byte[] message) {
        PluginMessageListener listener = incoming.get(channel);
        if (listener != null) listener.onPluginMessageReceived(channel, via, message);
    }
}

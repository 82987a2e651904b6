// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running {@link Server}. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }
    /**
     * Replaces any server already set, with no error, whereas the real Bukkit.setServer throws
     * UnsupportedOperationException once a server is set.
     */
    static void setServer(Server running) { server = running; }

    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size must be a multiple of 9 from 9 to 54: " + size);
        return new Inventory(holder, size, title);
    }
}

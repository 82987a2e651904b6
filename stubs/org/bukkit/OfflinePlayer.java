// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    Player getPlayer();
    boolean isOnline();
    boolean hasPlayedBefore();
}

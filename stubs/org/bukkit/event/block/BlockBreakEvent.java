// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event {
    private final Player player;

    public BlockBreakEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}

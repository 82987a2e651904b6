// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A typed command line, with its slash, before it is run. */
public class PlayerCommandPreprocessEvent extends PlayerEvent {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() { return message; }
}

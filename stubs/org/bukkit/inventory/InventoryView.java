// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

/** What a player has open: the top inventory over their own. */
public class InventoryView {
    private final Player player;
    private final Inventory top;

    public InventoryView(Player player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Player getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return player.getInventory(); }
    public String getTitle() { return top.getTitle(); }
}

// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends Event {
    private final InventoryView view;

    protected InventoryEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public Player getWhoClicked() { return view.getPlayer(); }
}

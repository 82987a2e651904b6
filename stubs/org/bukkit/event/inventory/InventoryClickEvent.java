// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A click on a raw slot: the top inventory's slots first, then the player's own. */
public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    public int getRawSlot() { return rawSlot; }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        return rawSlot < getView().getTopInventory().getSize() ? getView().getTopInventory() : getView().getBottomInventory();
    }
}

// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(InventoryView view) { super(view); }
}

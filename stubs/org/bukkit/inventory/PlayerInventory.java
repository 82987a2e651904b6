// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/** 41 slots as on a server: 36 for items (hotbar 0-8), then armour and the off hand. */
public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory(Player owner) { super(owner, 41, "Inventory"); }

    /**
     * No range check, where Bukkit rejects slots outside the hotbar, 0 to 8.
     */
    public void setHeldItemSlot(int slot) { heldSlot = slot; }

    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}

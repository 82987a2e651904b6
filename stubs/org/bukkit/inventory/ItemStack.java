// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }
    /**
     * Never null, even for AIR, and not a copy as in Bukkit.
     */
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta; }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }
}

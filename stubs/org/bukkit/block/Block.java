// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;

/** A block: only AIR is passable; a CHEST is a container with its own inventory. */
public class Block {
    private Material type;
    private Inventory inventory;

    public Block(Material type) { this.type = type; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public boolean isPassable() { return type == Material.AIR; }

    public BlockState getState() {
        if (type != Material.CHEST) return new BlockState() {};
        // Its holder is null here; in Bukkit the chest is the holder.
        if (inventory == null) inventory = new Inventory(null, 27, "Chest");
        return (Container) () -> inventory;
    }
}

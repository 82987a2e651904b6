// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {
    private String displayName = "";
    /**
     * An empty list when unset, where Bukkit gives null.
     */
    private List<String> lore = List.of();

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = List.copyOf(lore); }
}

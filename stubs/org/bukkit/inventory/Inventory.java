// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.inventory;

import java.util.Arrays;

/** Slots of items with a holder; the title is shown on the view that opens it. */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return items.clone(); }
    public void clear() { Arrays.fill(items, null); }

    public void setContents(ItemStack[] contents) {
        clear();
        // Extra items are silently dropped, where Bukkit throws IllegalArgumentException for an
        // array longer than the inventory.
        System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length));
    }
}

// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A player the server has seen, online or not, with an offline-mode UUID from the name. Keeps the
 * messages it received so that they can be read back.
 */
public class Player extends Entity implements CommandSender, OfflinePlayer, InventoryHolder {
    private final Server server;
    private final String name;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<BaseComponent> components = new CopyOnWriteArrayList<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, 27, "Ender Chest");
    private volatile Set<String> permissions = Set.of();
    private InventoryView openView;
    private boolean online, playedBefore, allowFlight, flying;

    public Player(Server server, String name, UUID uuid, Location location) {
        super(uuid, location);
        this.server = server;
        this.name = name;
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The server marks the player online or offline, with the permissions given at join. */
    public void setOnline(boolean online, String... permissions) {
        this.online = online;
        if (online) {
            this.permissions = new LinkedHashSet<>(List.of(permissions));
            playedBefore = true;
        }
    }

    public Set<String> getPermissions() { return permissions; }
    public List<String> getMessages() { return messages; }
    public List<BaseComponent> getComponents() { return components; }

    @Override public String getName() { return name; }
    /**
     * Only an exact name given at join counts, unlike Bukkit, where permission defaults and
     * operator status also grant permissions.
     */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public Player getPlayer() { return online ? this : null; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print(name, message);
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(BaseComponent component) {
            components.add(component);
            messages.add(component.toLegacyText());
            StringBuilder shown = new StringBuilder(component.toLegacyText());
            if (component.getExtra() != null) {
                for (BaseComponent extra : component.getExtra()) {
                    if (extra.getClickEvent() != null) shown.append(" [click: ").append(extra.getClickEvent().getValue()).append(']');
                }
            }
            server.print(name, shown.toString());
        }
    }

    public boolean performCommand(String command) { return server.dispatch(this, command); }

    public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
        server.getMessenger().send(this, channel, message);
    }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    /** A change of world drops flight, as it does on a server. */
    @Override
    public boolean teleport(Location to) {
        World from = location.getWorld();
        // No PlayerTeleportEvent is fired here, unlike Bukkit, and only a change of world fires an
        // event at all.
        super.teleport(to);
        if (from != to.getWorld()) {
            allowFlight = flying = false;
            server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        }
        return true;
    }

    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allow) { allowFlight = allow; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean fly) { flying = fly; }

    /**
     * The plugin argument is ignored, so any plugin's showPlayer undoes any hide, unlike Bukkit,
     * which keeps a player hidden until every plugin that hid them shows them again.
     */
    public void hidePlayer(JavaPlugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(JavaPlugin plugin, Player other) { hidden.remove(other.getUniqueId()); }
    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }

    @Override public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public InventoryView getOpenInventory() { return openView; }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        // No InventoryOpenEvent is fired, unlike Bukkit, where a listener can cancel the opening.
        openView = new InventoryView(this, top);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView closed = openView;
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }
}

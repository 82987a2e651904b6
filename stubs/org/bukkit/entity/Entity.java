// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** Any entity: a mob, or the base of a player. */
public class Entity {
    private final UUID uuid;
    protected Location location;

    public Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location;
    }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }

    public boolean teleport(Location to) {
        location = to.clone();
        // Always true here, where Bukkit can report a failed teleport with false.
        return true;
    }

    public boolean teleport(Entity target) { return teleport(target.getLocation()); }
}

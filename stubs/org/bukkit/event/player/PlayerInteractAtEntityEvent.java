// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

/** Fired with PlayerInteractEntityEvent when the click hits a point on the entity. */
public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
    public PlayerInteractAtEntityEvent(Player player, Entity clicked, EquipmentSlot hand) { super(player, clicked, hand); }
}

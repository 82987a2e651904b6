// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityTargetEvent extends EntityEvent {
    private final Entity target;

    public EntityTargetEvent(Entity entity, Entity target) {
        super(entity);
        this.target = target;
    }

    public Entity getTarget() { return target; }
}

// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.event;

/** Base of every event; here each of them can be cancelled. */
public abstract class Event {
    /**
     * Any event can be cancelled here, while in Bukkit only events that implement Cancellable can.
     */
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}

// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Tasks run on the main thread when their tick comes; the server calls tick() 20 times a second. */
public class BukkitScheduler {
    private record Task(long tick, Runnable run) {}

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Ignores the plugin and returns nothing, unlike Bukkit, which returns a BukkitTask.
     */
    public synchronized void runTaskLater(JavaPlugin plugin, Runnable run, long delay) {
        tasks.add(new Task(currentTick + Math.max(1, delay), run));
    }

    public void tick() {
        List<Task> due;
        synchronized (this) {
            currentTick++;
            due = tasks.stream().filter(t -> t.tick() <= currentTick).toList();
            tasks.removeAll(due);
        }
        due.forEach(t -> t.run().run());
    }
}

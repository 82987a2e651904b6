// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Hands each event, by priority, to every @EventHandler whose parameter type it is an instance of. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, handler.priority(), handler.ignoreCancelled()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event) || (h.ignoreCancelled() && event.isCancelled())) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // A handler's exception stops the dispatch and is rethrown, unlike Bukkit, which
                // logs it and goes on to the remaining handlers.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + h.method().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }
}

/*
 * Keeps plug-ins by name, permission defaults and event handlers sorted by priority; callEvent
 * hands an event to each handler whose parameter type accepts it, skipping cancelled events where
 * asked.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Stand-in for Paper's PluginManager: the loaded plug-ins, their permissions' defaults, and
 * events handed to {@link EventHandler} methods by priority.
 */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority,
            boolean ignoreCancelled) {
    }

    private final Server server;
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, unlike Bukkit, which also registers declared
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, annotation.priority(), annotation.ignoreCancelled()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                server.print("server", "Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.plugin().getName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }

    /**
     * The server's loader adds each plug-in and the permissions that its plugin.yml declares.
     */
    public void addPlugin(Plugin plugin, Map<String, Map<String, Object>> permissions) {
        plugins.put(plugin.getName(), plugin);
        permissions.forEach((name, settings) -> permissionDefaults.put(name.toLowerCase(Locale.ROOT),
                String.valueOf(settings == null ? "op" : settings.getOrDefault("default", "op")).toLowerCase(Locale.ROOT)));
    }

    /**
     * A permission that no plug-in declares is given to operators alone.
     */
    public String getPermissionDefault(String permission) {
        return permissionDefaults.getOrDefault(permission.toLowerCase(Locale.ROOT), "op");
    }

    public void removeHandlers(Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }
}

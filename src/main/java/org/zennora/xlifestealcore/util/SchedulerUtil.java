package org.zennora.xlifestealcore.util;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Delays and periods are in server ticks, 20 to the second. Only Paper's region-aware schedulers
 * are used, so the tasks also run on a region-threaded server.
 */
public final class SchedulerUtil {

    private SchedulerUtil() {
    }

    public static void runAsync(Plugin plugin, Runnable task) {
        // Runs at once on the async pool, never on a region or main thread.
        Bukkit.getAsyncScheduler().runNow(plugin, scheduledTask -> task.run());
    }

    public static void runTimerAsync(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        // Ticks become milliseconds at 50 each, so 20 ticks is 1000 ms. The timer counts
        // wall-clock time, not server ticks.
        Bukkit.getAsyncScheduler().runAtFixedRate(plugin, scheduledTask -> task.run(), delayTicks * 50L,
                periodTicks * 50L, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the task on the thread that owns the entity; it is dropped if the entity is gone by
     * then, for example a player who left.
     */
    public static void runEntity(Plugin plugin, Entity entity, Runnable task) {
        // The null retired callback means nothing runs in place of the task when the entity is
        // gone.
        entity.getScheduler().run(plugin, scheduledTask -> task.run(), null);
    }
}

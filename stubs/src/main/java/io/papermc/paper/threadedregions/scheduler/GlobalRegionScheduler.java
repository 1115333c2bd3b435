package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Paper's GlobalRegionScheduler: runs a task on the thread that owns the global
 * region (here the main thread) after a delay in ticks.
 */
public class GlobalRegionScheduler {

    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, long delayTicks) {
        ScheduledTask scheduled = new ScheduledTask() {
        };
        Bukkit.getScheduler().runTaskLater(plugin, () -> task.accept(scheduled), delayTicks);
        return scheduled;
    }
}

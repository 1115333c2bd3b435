package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Paper's AsyncScheduler: runs tasks off the main thread, at once or at a fixed
 * rate, on the stand-in scheduler's thread pool; times are rounded to its 50 ms ticks.
 */
public class AsyncScheduler {

    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        ScheduledTask scheduled = new ScheduledTask() {
        };
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> task.accept(scheduled));
        return scheduled;
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, long initialDelay, long period,
            TimeUnit unit) {
        ScheduledTask scheduled = new ScheduledTask() {
        };
        // Delays here are cut to 50 ms ticks; Paper keeps milliseconds.
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> task.accept(scheduled),
                unit.toMillis(initialDelay) / 50, unit.toMillis(period) / 50);
        return scheduled;
    }
}

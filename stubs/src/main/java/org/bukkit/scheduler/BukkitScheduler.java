/*
 * Runs due tasks from tick(), which advances the tick count, moving repeating ones a period on and
 * removing others; asynchronous work goes to a daemon thread pool.
 */
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Paper's BukkitScheduler: tasks counted in the main thread's ticks, and a thread
 * pool for asynchronous work.
 */
public class BukkitScheduler {

    private record Task(Plugin plugin, Runnable runnable, boolean async, long period, long[] due)
            implements BukkitTask {
    }

    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private volatile long currentTick;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, -1);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(task);
        return new Task(plugin, task, true, -1, new long[] {currentTick});
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // A period below one repeats every tick, unlike Bukkit, where a negative period runs the
        // task once.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, boolean async, long delay, long period) {
        Task task = new Task(plugin, runnable, async, period, new long[] {currentTick + Math.max(1, delay)});
        tasks.add(task);
        return task;
    }

    /**
     * Called by the server's main thread once a tick: runs the tasks that are due, a failing
     * task being printed and not stopping the others.
     */
    public void tick() {
        long now = ++currentTick;
        for (Task task : tasks) {
            if (task.due()[0] > now) {
                continue;
            }
            if (task.period() > 0) {
                task.due()[0] += task.period();
            } else {
                tasks.remove(task);
            }
            if (task.async()) {
                async.execute(task.runnable());
            } else {
                try {
                    task.runnable().run();
                } catch (RuntimeException e) {
                    System.err.println("Task of " + task.plugin().getName() + " failed: " + e);
                    e.printStackTrace();
                }
            }
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public Future<?> submitAsync(Runnable task) {
        return async.submit(task);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin() == plugin);
    }

    /**
     * Lets running asynchronous work finish, up to ten seconds, and takes no more.
     */
    public void shutdownAsync() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(10, TimeUnit.SECONDS);
    }
}

package org.bukkit.scheduler;

/**
 * Stand-in for Paper's BukkitTask: a handle to a scheduled task.
 */
public interface BukkitTask {
}

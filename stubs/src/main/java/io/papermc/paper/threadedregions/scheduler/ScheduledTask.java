package io.papermc.paper.threadedregions.scheduler;

/**
 * Stand-in for Paper's ScheduledTask: a handle to a task on an entity's scheduler.
 */
public interface ScheduledTask {
}

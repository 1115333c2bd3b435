package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

/**
 * Stand-in for Paper's Entity: something in a world, with its own scheduler.
 */
public abstract class Entity {

    private final EntityScheduler scheduler = new EntityScheduler(this);

    public EntityScheduler getScheduler() {
        return scheduler;
    }

    public abstract boolean isValid();
}

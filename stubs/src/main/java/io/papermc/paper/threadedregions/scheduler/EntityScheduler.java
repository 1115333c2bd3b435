package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Paper's EntityScheduler: runs a task on the next tick of the thread that owns
 * the entity (here the main thread), or the retired callback if the entity is gone by then.
 */
public class EntityScheduler {

    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        ScheduledTask scheduled = new ScheduledTask() {
        };
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (entity.isValid()) {
                task.accept(scheduled);
            } else if (retired != null) {
                retired.run();
            }
        }, 1L);
        // Paper returns null once the entity is removed; never here.
        return scheduled;
    }
}

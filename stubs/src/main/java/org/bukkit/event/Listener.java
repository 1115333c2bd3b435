package org.bukkit.event;

/**
 * Stand-in for Paper's Listener: a holder of {@link EventHandler} methods.
 */
public interface Listener {
}

package org.bukkit.event;

/**
 * Stand-in for Paper's Event.
 */
public abstract class Event {
}

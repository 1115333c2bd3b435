package org.bukkit.plugin;

/**
 * Stand-in for Paper's Plugin: a loaded plug-in, known by name.
 */
public interface Plugin {

    String getName();
}

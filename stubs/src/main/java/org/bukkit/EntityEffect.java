package org.bukkit;

/**
 * Stand-in for Paper's EntityEffect: the effects that the plug-in plays.
 */
public enum EntityEffect {
    TOTEM_RESURRECT
}

package org.bukkit.attribute;

/**
 * Stand-in for Paper's Attribute: the attributes that the plug-in reads.
 */
public enum Attribute {
    GENERIC_MAX_HEALTH
}

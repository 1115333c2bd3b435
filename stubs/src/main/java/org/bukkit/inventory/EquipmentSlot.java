package org.bukkit.inventory;

/**
 * Stand-in for Paper's EquipmentSlot: the hands.
 */
public enum EquipmentSlot {
    HAND,
    OFF_HAND
}

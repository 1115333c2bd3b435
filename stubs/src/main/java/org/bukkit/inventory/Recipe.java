package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

/**
 * Stand-in for Paper's Recipe: a keyed recipe with a result.
 */
public interface Recipe {

    NamespacedKey getKey();

    ItemStack getResult();
}

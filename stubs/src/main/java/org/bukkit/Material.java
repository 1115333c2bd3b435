package org.bukkit;

/**
 * Stand-in for Paper's Material: a short list of common blocks and items; AIR is no item.
 */
public enum Material {
    AIR,
    APPLE,
    BEACON,
    BONE,
    COAL,
    DIAMOND,
    DIAMOND_BLOCK,
    DIRT,
    EMERALD,
    EMERALD_BLOCK,
    ENCHANTED_GOLDEN_APPLE,
    GOLD_BLOCK,
    GOLD_INGOT,
    GOLDEN_APPLE,
    IRON_BLOCK,
    IRON_INGOT,
    NETHER_STAR,
    NETHERITE_BLOCK,
    NETHERITE_INGOT,
    PLAYER_HEAD,
    REDSTONE,
    REDSTONE_BLOCK,
    STONE,
    TOTEM_OF_UNDYING;

    public boolean isItem() {
        return this != AIR;
    }
}

package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/**
 * Stand-in for Paper's PlayerInventory: 36 slots, the main hand holding slot 0.
 */
public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];

    /**
     * Tops up similar stacks first, then fills empty slots; returns by argument index what did
     * not fit.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && remaining > 0; s++) {
                    ItemStack slot = slots[s];
                    if (pass == 0 && slot != null && slot.isSimilar(items[i])) {
                        int move = Math.min(remaining, slot.getMaxStackSize() - slot.getAmount());
                        slot.setAmount(slot.getAmount() + Math.max(0, move));
                        remaining -= Math.max(0, move);
                    } else if (pass == 1 && slot == null) {
                        slots[s] = items[i].clone();
                        slots[s].setAmount(Math.min(remaining, slots[s].getMaxStackSize()));
                        remaining -= slots[s].getAmount();
                    }
                }
            }
            if (remaining > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /**
     * The held stack itself, so a change to its amount shows in the inventory; AIR when empty.
     */
    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }

    public void setItemInMainHand(ItemStack item) {
        slots[0] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack[] getContents() {
        // Only the 36 storage slots; Paper's copy also holds armour and the off hand.
        return slots.clone();
    }
}

/*
 * Lets a player consume a heart item by right-clicking with it in the main hand. The interaction
 * is cancelled, the item's heart value is added up to the player's effective cap, one item is
 * removed from the stack, max health is resized through DeathListener.applyHealth, and a chat
 * message and an action bar give feedback. Banned players and players already at the cap keep the
 * item. Blacklisted worlds and off-hand interactions are ignored.
 */
package org.zennora.xlifestealcore.listeners;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.EntityEffect;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.model.PlayerProfile;
import org.zennora.xlifestealcore.storage.ConfigManager;
import org.zennora.xlifestealcore.util.HeartItemUtil;
import org.zennora.xlifestealcore.util.MessageUtil;
import org.zennora.xlifestealcore.util.SoundUtil;

public class HeartItemListener implements Listener {

    private final XLifestealCore plugin;

    public HeartItemListener(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        // Bukkit fires a separate interact event for the off hand, so this check allows one
        // consumption per click, taken from the main hand only.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }

        Player player = event.getPlayer();
        ConfigManager config = plugin.getConfigManager();

        if (config.getBlacklistedWorlds().contains(player.getWorld().getName())) {
            return;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR) {
            return;
        }

        if (!HeartItemUtil.isHeartItem(item)) {
            return;
        }

        // Prevent default item usage
        event.setCancelled(true);

        PlayerProfile profile = plugin.getDataManager().getOrCreateProfile(
                player.getUniqueId(), player.getName());

        // Check if the player is banned
        if (profile.isBanned()) {
            // The event is already cancelled, so a refused item is neither consumed nor used as
            // its base material.
            MessageUtil.sendMessage(player, config, "player-banned");
            return;
        }

        int heartValue = HeartItemUtil.getHeartValue(item);
        int maxCap = profile.getEffectiveMaxHearts(config.getMaxHeartCap());

        // Already at the heart cap
        if (profile.getHearts() >= maxCap) {
            MessageUtil.sendMessage(player, config, "heart-max-reached");
            return;
        }

        // Calculate actual heart gain to avoid exceeding max cap
        int actualGain = Math.min(heartValue, maxCap - profile.getHearts());

        // Example: 18 hearts, cap 20, item value 5 gives a gain of min(5, 2) = 2, so the player
        // reaches 20 and the remaining value is lost with the consumed item.
        profile.setHearts(profile.getHearts() + actualGain);

        // Decrement the item stack in the main hand
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            // The last item in the stack is removed by clearing the main-hand slot.
            player.getInventory().setItemInMainHand(null);
        }

        // Apply health changes
        DeathListener.applyHealth(player, profile);

        // Play sound and totem effect
        SoundUtil.playSound(player, "heart-consume");
        player.playEffect(EntityEffect.TOTEM_RESURRECT);

        Map<String, String> placeholders = new HashMap<>();
        // Unlike the PvP messages, "amount" here is the gain actually applied after capping.
        placeholders.put("amount", String.valueOf(actualGain));
        placeholders.put("hearts", String.valueOf(profile.getHearts()));
        MessageUtil.sendMessage(player, config, "heart-consume", placeholders);
        
        // Also show action bar
        String actionBarMsg = "&#55FF55+" + actualGain + " ❤ &#AAAAAA(" + profile.getHearts() + "/" + maxCap + ")";
        MessageUtil.sendActionBar(player, actionBarMsg);
    }
}

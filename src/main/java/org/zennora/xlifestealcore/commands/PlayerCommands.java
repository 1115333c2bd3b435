/*
 * Runs the player-facing hearts, withdraw and revive commands after confirming the sender is a
 * player with the player permission. Each handler loads the sender's PlayerProfile through the
 * data manager, creating it if absent. The handlers that change hearts call
 * DeathListener.applyHealth so the live player's health follows the new heart count. Withdraw
 * turns hearts into heart items. Revive spends the sender's hearts to unban another stored
 * profile, saves both profiles asynchronously and notifies the target if they are online.
 */
package org.zennora.xlifestealcore.commands;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.hooks.DiscordWebhook;
import org.zennora.xlifestealcore.listeners.DeathListener;
import org.zennora.xlifestealcore.model.PlayerProfile;
import org.zennora.xlifestealcore.storage.ConfigManager;
import org.zennora.xlifestealcore.util.HeartItemUtil;
import org.zennora.xlifestealcore.util.MessageUtil;
import org.zennora.xlifestealcore.util.SchedulerUtil;
import org.zennora.xlifestealcore.util.SoundUtil;

public class PlayerCommands implements CommandExecutor {

    private final XLifestealCore plugin;

    public PlayerCommands(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (!player.hasPermission("xlifesteal.player")) {
            MessageUtil.sendMessage(player, plugin.getConfigManager(), "no-permission");
            return true;
        }

        switch (command.getName().toLowerCase()) {
            case "hearts" -> handleHearts(player);
            case "withdraw" -> handleWithdraw(player, args);
            case "revive" -> handleRevive(player, args);
            // Returning false for an unrecognised command name lets Bukkit show that command's
            // usage text.
            default -> { return false; }
        }

        return true;
    }

    private void handleHearts(Player player) {
        ConfigManager config = plugin.getConfigManager();
        PlayerProfile profile = plugin.getDataManager().getOrCreateProfile(player.getUniqueId(), player.getName());

        Map<String, String> ph = new HashMap<>();
        ph.put("hearts", String.valueOf(profile.getHearts()));
        // The shown maximum is the profile's effective maximum under the server-wide heart cap,
        // not a raw stored value.
        ph.put("max", String.valueOf(profile.getEffectiveMaxHearts(config.getMaxHeartCap())));
        MessageUtil.sendMessage(player, config, "heart-status", ph);

        // Action bar
        String actionBar = "&#FF4444❤ " + profile.getHearts() + " / " +
                profile.getEffectiveMaxHearts(config.getMaxHeartCap());
        MessageUtil.sendActionBar(player, actionBar);
    }

    private void handleWithdraw(Player player, String[] args) {
        ConfigManager config = plugin.getConfigManager();
        PlayerProfile profile = plugin.getDataManager().getOrCreateProfile(player.getUniqueId(), player.getName());

        if (profile.isBanned()) {
            MessageUtil.sendMessage(player, config, "player-banned");
            return;
        }

        if (args.length < 1) {
            Map<String, String> ph = new HashMap<>();
            ph.put("usage", "/withdraw <amount>");
            MessageUtil.sendMessage(player, config, "invalid-usage", ph);
            return;
        }

        int amount;
        try {
            amount = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            MessageUtil.sendMessage(player, config, "withdraw-invalid-amount");
            return;
        }

        // Amounts must fall within 1 to 64, so the "max" placeholder is fixed at 64 to match this
        // check.
        if (amount <= 0 || amount > 64) {
            Map<String, String> ph = new HashMap<>();
            ph.put("max", "64");
            MessageUtil.sendMessage(player, config, "withdraw-invalid-amount", ph);
            return;
        }

        // The player must keep at least the configured minimum plus one. For example, with a
        // minimum of 3, minHearts is 4, so a player with 10 hearts can withdraw up to 6, and
        // asking for 7 is refused.
        int minHearts = config.getMinHearts() + 1;
        int withdrawable = profile.getHearts() - minHearts;

        if (withdrawable < amount) {
            Map<String, String> ph = new HashMap<>();
            ph.put("min", String.valueOf(minHearts));
            MessageUtil.sendMessage(player, config, "withdraw-not-enough", ph);
            return;
        }

        // Deduct hearts
        profile.setHearts(profile.getHearts() - amount);
        // Health is reapplied right after the deduction so the player's live health matches the
        // lowered heart count before any items are handed out.
        DeathListener.applyHealth(player, profile);

        // Give heart items (split into stacks if needed)
        int remaining = amount;
        int maxStack = 64;
        // Hands out items in stacks of up to 64. With the 1-to-64 limit above, this loop runs
        // exactly once.
        while (remaining > 0) {
            int give = Math.min(remaining, maxStack);
            ItemStack heartItem = HeartItemUtil.createHeartItem(plugin, give);
            // addItem returns whatever did not fit. Those leftovers are dropped at the player's
            // feet, so no withdrawn hearts are lost when the inventory is full.
            HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(heartItem);
            if (!overflow.isEmpty()) {
                for (ItemStack item : overflow.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), item);
                }
            }
            remaining -= give;
        }

        SoundUtil.playSound(player, "withdraw");

        Map<String, String> ph = new HashMap<>();
        ph.put("amount", String.valueOf(amount));
        // The success text is formatted from the template and shown on the action bar rather than
        // in chat.
        String formatted = MessageUtil.formatMessage(config, "withdraw-success", ph);
        MessageUtil.sendActionBar(player, formatted);
    }

    private void handleRevive(Player player, String[] args) {
        ConfigManager config = plugin.getConfigManager();
        PlayerProfile senderProfile = plugin.getDataManager().getOrCreateProfile(player.getUniqueId(), player.getName());

        // A banned sender cannot revive anyone.
        if (senderProfile.isBanned()) {
            MessageUtil.sendMessage(player, config, "player-banned");
            return;
        }

        if (args.length < 1) {
            Map<String, String> ph = new HashMap<>();
            ph.put("usage", "/revive <player>");
            MessageUtil.sendMessage(player, config, "invalid-usage", ph);
            return;
        }

        // Find the target player by name
        PlayerProfile targetProfile = plugin.getDataManager().getProfileByName(args[0]);

        if (targetProfile == null) {
            Map<String, String> ph = new HashMap<>();
            ph.put("player", args[0]);
            MessageUtil.sendMessage(player, config, "player-not-found", ph);
            return;
        }

        if (!targetProfile.isBanned()) {
            MessageUtil.sendMessage(player, config, "revive-not-banned");
            return;
        }

        // Check cost
        int cost = config.getReviveCost();
        int minHearts = config.getMinHearts() + 1;
        if (senderProfile.getHearts() - cost < minHearts) {
            Map<String, String> ph = new HashMap<>();
            ph.put("amount", String.valueOf(cost));
            MessageUtil.sendMessage(player, config, "revive-not-enough-hearts", ph);
            return;
        }

        // Deduct revive cost from sender
        senderProfile.setHearts(senderProfile.getHearts() - cost);
        DeathListener.applyHealth(player, senderProfile);

        // Revive the target
        targetProfile.setBanned(false);
        targetProfile.setHearts(1);
        targetProfile.setJustRevived(true);

        // Both changed profiles are saved asynchronously.
        plugin.getDataManager().saveProfileAsync(targetProfile);
        plugin.getDataManager().saveProfileAsync(senderProfile);

        // Sounds and webhook
        SoundUtil.playSound(player, "revive");
        DiscordWebhook.sendEvent(plugin, "revive", "Player Revived",
                targetProfile.getName() + " was revived by " + player.getName() + ".", "#55FF55");

        Map<String, String> ph = new HashMap<>();
        ph.put("player", targetProfile.getName());
        ph.put("amount", String.valueOf(cost));
        MessageUtil.sendMessage(player, config, "revive-success", ph);

        // Notify target if online
        Player targetPlayer = Bukkit.getPlayerExact(targetProfile.getName());
        if (targetPlayer != null && targetPlayer.isOnline()) {
            SchedulerUtil.runEntity(plugin, targetPlayer, () -> {
                Map<String, String> targetPh = new HashMap<>();
                targetPh.put("player", player.getName());
                MessageUtil.sendMessage(targetPlayer, config, "revive-target", targetPh);
                SoundUtil.playSound(targetPlayer, "revive");
            });
        }
    }
}

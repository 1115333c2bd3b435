/*
 * Carries out the /ls admin subcommands: execute picks a handler by the subcommand word, and each
 * handler checks its argument count, resolves a player profile or parses a number, changes the
 * profile or the ConfigManager, and reports back through sendFeedback. Changes to online players
 * reach their live health through DeathListener.applyHealth, which is always scheduled on that
 * player's own entity scheduler. Most profile changes are also stored with saveProfileAsync.
 * Failed lookups and bad numbers send their own message from the helpers, so handlers just return
 * on null or a negative value. Wiping needs two calls in order: wipe sets a pending flag on the
 * plugin, and confirmwipe only acts while that flag is still set.
 */
package org.zennora.xlifestealcore.commands;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.listeners.DeathListener;
import org.zennora.xlifestealcore.model.PlayerProfile;
import org.zennora.xlifestealcore.storage.ConfigManager;
import org.zennora.xlifestealcore.util.ColorUtil;
import org.zennora.xlifestealcore.util.HeartItemUtil;
import org.zennora.xlifestealcore.util.MessageUtil;
import org.zennora.xlifestealcore.util.SchedulerUtil;

/**
 * Its only mutable state is wipeRequests; all player and setting data lives in the plugin's data
 * manager and ConfigManager.
 */
public class AdminSubcommands {

    private final XLifestealCore plugin;
    /** Counts wipe requests, so only the latest one's timer clears the pending flag. */
    private int wipeRequests;

    public AdminSubcommands(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    /**
     * Matching on sub is exact and case-sensitive, so "SET" falls to the default branch. Handlers
     * read their first argument from args[0], so args must not include the subcommand word itself.
     */
    public void execute(CommandSender sender, String sub, String[] args) {
        ConfigManager config = plugin.getConfigManager();

        switch (sub) {
            case "set" -> handleSet(sender, args, config);
            case "add" -> handleAdd(sender, args, config);
            case "remove" -> handleRemove(sender, args, config);
            case "give" -> handleGive(sender, args, config);
            case "reset" -> handleReset(sender, args, config);
            case "ban" -> handleBan(sender, args, config);
            case "unban" -> handleUnban(sender, args, config);
            case "setmax" -> handleSetMax(sender, args, config);
            case "setcap" -> handleSetCap(sender, args, config);
            case "recipe" -> handleRecipe(sender, args, config);
            case "hearttype" -> handleHeartType(sender, args, config);
            case "checkhearts" -> handleCheckHearts(sender, args, config);
            case "wipe" -> handleWipe(sender, config);
            case "confirmwipe" -> handleConfirmWipe(sender, config);
            case "reviveall" -> handleReviveAll(sender, config);
            case "giveall" -> handleGiveAll(sender, args, config);
            case "setdropchance" -> handleSetDropChance(sender, args, config);
            case "revivecost" -> handleReviveCost(sender, args, config);
            case "heartitem" -> handleHeartItem(sender, args, config);
            case "reload" -> handleReload(sender, config);
            case "help" -> sendHelp(sender);
            default -> sendUsage(sender, "Unknown subcommand: " + sub + ". Use /ls admin help");
        }
    }

    /**
     * /ls admin set &lt;player&gt; &lt;amount&gt;
     */
    private void handleSet(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 2) { sendUsage(sender, "/ls admin set <player> <amount>"); return; }
        PlayerProfile profile = resolveProfile(sender, args[0], config);
        if (profile == null) return;
        int amount = parseIntSafe(sender, args[1], config);
        // Any negative result ends the command here, whether it is -1 from unparsable text or a
        // typed negative. Zero is allowed and sets the hearts to 0.
        if (amount < 0) return;

        // Unlike add, the value is not limited by the effective max here.
        profile.setHearts(amount);
        applyHealthIfOnline(profile);

        Map<String, String> ph = new HashMap<>();
        ph.put("player", profile.getName());
        ph.put("amount", String.valueOf(amount));
        sendFeedback(sender, config, "admin-set", ph);
    }

    /**
     * /ls admin add &lt;player&gt; &lt;amount&gt; — capped at effective max
     */
    private void handleAdd(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 2) { sendUsage(sender, "/ls admin add <player> <amount>"); return; }
        PlayerProfile profile = resolveProfile(sender, args[0], config);
        if (profile == null) return;
        int amount = parseIntSafe(sender, args[1], config);
        if (amount < 0) return;

        // The sum is taken as a long so a large amount cannot wrap past Integer.MAX_VALUE before
        // the cap. For example, 20 hearts plus 15 with an effective max of 30 gives min(30, 35) =
        // 30, while the feedback still reports the requested 15.
        int maxCap = profile.getEffectiveMaxHearts(config.getMaxHeartCap());
        long newHearts = (long) profile.getHearts() + amount;
        profile.setHearts((int) Math.min(maxCap, newHearts));
        applyHealthIfOnline(profile);

        Map<String, String> ph = new HashMap<>();
        ph.put("player", profile.getName());
        ph.put("amount", String.valueOf(amount));
        sendFeedback(sender, config, "admin-add", ph);
    }

    /**
     * /ls admin remove &lt;player&gt; &lt;amount&gt; — floored at 0
     */
    private void handleRemove(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 2) { sendUsage(sender, "/ls admin remove <player> <amount>"); return; }
        PlayerProfile profile = resolveProfile(sender, args[0], config);
        if (profile == null) return;
        int amount = parseIntSafe(sender, args[1], config);
        if (amount < 0) return;

        // Example: 5 hearts minus 8 gives -3, which Math.max floors to 0.
        long newHearts = (long) profile.getHearts() - amount;
        profile.setHearts((int) Math.max(0, newHearts));
        applyHealthIfOnline(profile);

        Map<String, String> ph = new HashMap<>();
        ph.put("player", profile.getName());
        ph.put("amount", String.valueOf(amount));
        sendFeedback(sender, config, "admin-remove", ph);
    }

    /**
     * /ls admin give &lt;player&gt; &lt;amount&gt; — gives heart items, dropping any overflow
     */
    private void handleGive(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 2) { sendUsage(sender, "/ls admin give <player> <amount>"); return; }
        // Items can only go to an online player, so this uses an exact-name online lookup instead
        // of resolveProfile and has no stored-profile fallback.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sendPlayerNotFound(sender, args[0], config);
            return;
        }
        int amount = parseIntSafe(sender, args[1], config);
        // Zero is rejected here as well as negatives, unlike set and remove.
        if (amount <= 0) return;

        ItemStack heartItem = HeartItemUtil.createHeartItem(plugin, amount);
        // Inventory work and the feedback run on the target's entity scheduler. addItem returns
        // the stacks that did not fit, and each one is dropped at the player's location, so a full
        // inventory loses no hearts.
        SchedulerUtil.runEntity(plugin, target, () -> {
            HashMap<Integer, ItemStack> overflow = target.getInventory().addItem(heartItem);
            for (ItemStack item : overflow.values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), item);
            }
            Map<String, String> ph = new HashMap<>();
            ph.put("player", target.getName());
            ph.put("amount", String.valueOf(amount));
            sendFeedback(sender, config, "admin-give", ph);
        });
    }

    /**
     * /ls admin reset &lt;player&gt; — resets hearts and maxHearts to server defaults
     */
    private void handleReset(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin reset <player>"); return; }
        PlayerProfile profile = resolveProfile(sender, args[0], config);
        if (profile == null) return;

        // Hearts go back to the configured default and maxHearts is set to -1. applyHealthIfOnline
        // then refreshes a live player and saves the profile.
        profile.setHearts(config.getDefaultHearts());
        profile.setMaxHearts(-1);
        applyHealthIfOnline(profile);

        Map<String, String> ph = new HashMap<>();
        ph.put("player", profile.getName());
        sendFeedback(sender, config, "admin-reset", ph);
    }

    /**
     * /ls admin ban &lt;player&gt; — with optional ban-duration-hours
     */
    private void handleBan(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin ban <player>"); return; }
        PlayerProfile profile = resolveProfile(sender, args[0], config);
        if (profile == null) return;

        profile.setBanned(true);
        int duration = config.getBanDurationHours();
        // A duration of zero or less stores an expiry of 0. Otherwise the expiry is now plus the
        // hours in milliseconds, so 24 hours adds 24 * 3600000 = 86,400,000 ms. The L suffix makes
        // the product a long, so large hour counts do not overflow int.
        profile.setBanExpiry(duration <= 0 ? 0 : System.currentTimeMillis() + (duration * 3600000L));

        // An online target is kicked with the configured ban reason, run through ColorUtil.parse,
        // on its own entity scheduler.
        Player target = Bukkit.getPlayerExact(profile.getName());
        if (target != null) {
            String banReason = config.getBanReason();
            SchedulerUtil.runEntity(plugin, target, () -> target.kick(ColorUtil.parse(banReason)));
        }

        Map<String, String> ph = new HashMap<>();
        ph.put("player", profile.getName());
        sendFeedback(sender, config, "admin-ban", ph);
    }

    /**
     * /ls admin unban &lt;player&gt; — also marks the profile as just revived
     */
    private void handleUnban(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin unban <player>"); return; }
        PlayerProfile profile = resolveProfile(sender, args[0], config);
        if (profile == null) return;

        // Unbanning also restores the default heart count and sets the just-revived flag. It then
        // saves directly rather than through applyHealthIfOnline, so no live health is applied
        // here.
        profile.setBanned(false);
        profile.setHearts(config.getDefaultHearts());
        profile.setJustRevived(true);
        plugin.getDataManager().saveProfileAsync(profile);

        Map<String, String> ph = new HashMap<>();
        ph.put("player", profile.getName());
        sendFeedback(sender, config, "admin-unban", ph);
    }

    /**
     * /ls admin setmax &lt;player&gt; &lt;amount&gt;
     */
    private void handleSetMax(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 2) { sendUsage(sender, "/ls admin setmax <player> <amount>"); return; }
        PlayerProfile profile = resolveProfile(sender, args[0], config);
        if (profile == null) return;
        int amount = parseIntSafe(sender, args[1], config);
        if (amount < 0) return;

        // The per-player max is stored as given, with no comparison to the server cap;
        // applyHealthIfOnline pushes it to a live player and saves.
        profile.setMaxHearts(amount);
        applyHealthIfOnline(profile);

        Map<String, String> ph = new HashMap<>();
        ph.put("player", profile.getName());
        ph.put("amount", String.valueOf(amount));
        sendFeedback(sender, config, "admin-setmax", ph);
    }

    /**
     * /ls admin setcap &lt;amount&gt;
     */
    private void handleSetCap(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin setcap <amount>"); return; }
        int amount = parseIntSafe(sender, args[0], config);
        if (amount < 0) return;

        // This changes the server-wide cap that add, giveall and checkhearts pass to
        // getEffectiveMaxHearts, so every later cap calculation in this class uses the new value.
        config.setMaxHeartCap(amount);

        Map<String, String> ph = new HashMap<>();
        ph.put("amount", String.valueOf(amount));
        sendFeedback(sender, config, "admin-setcap", ph);
    }

    /**
     * /ls admin recipe enable|disable — toggles at runtime
     */
    private void handleRecipe(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin recipe <enable|disable>"); return; }
        // Matching ignores letter case. The config flag is set before loadRecipe or unloadRecipe
        // runs, and any other word gets the usage message.
        if (args[0].equalsIgnoreCase("enable")) {
            config.setRecipeEnabled(true);
            plugin.loadRecipe();
            sendFeedback(sender, config, "admin-recipe-enabled", null);
        } else if (args[0].equalsIgnoreCase("disable")) {
            config.setRecipeEnabled(false);
            plugin.unloadRecipe();
            sendFeedback(sender, config, "admin-recipe-disabled", null);
        } else {
            sendUsage(sender, "/ls admin recipe <enable|disable>");
        }
    }

    /**
     * /ls admin hearttype &lt;physical|virtual&gt;
     */
    private void handleHeartType(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin hearttype <physical|virtual>"); return; }
        // Lowercasing lets "PHYSICAL" or "Virtual" pass, and the stored type is always the
        // lowercase form.
        String type = args[0].toLowerCase();
        if (!type.equals("physical") && !type.equals("virtual")) {
            sendUsage(sender, "/ls admin hearttype <physical|virtual>");
            return;
        }
        config.setHeartType(type);
        Map<String, String> ph = new HashMap<>();
        ph.put("type", type);
        sendFeedback(sender, config, "admin-hearttype-set", ph);
    }

    /**
     * /ls admin checkhearts &lt;player&gt; — detailed stats view
     */
    private void handleCheckHearts(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin checkhearts <player>"); return; }
        PlayerProfile profile = resolveProfile(sender, args[0], config);
        if (profile == null) return;

        Map<String, String> ph = new HashMap<>();
        ph.put("player", profile.getName());
        ph.put("hearts", String.valueOf(profile.getHearts()));
        // This shows the effective max rather than the raw per-player value. The banned field is a
        // colour-coded Yes or No string placed into the message.
        ph.put("max", String.valueOf(profile.getEffectiveMaxHearts(config.getMaxHeartCap())));
        ph.put("banned", profile.isBanned() ? "&#FF5555Yes" : "&#55FF55No");
        sendFeedback(sender, config, "admin-checkhearts", ph);
    }

    /**
     * /ls admin wipe — marks a wipe as pending until confirmed with /ls admin confirmwipe
     */
    private void handleWipe(CommandSender sender, ConfigManager config) {
        plugin.setWipeConfirmPending(true);
        // Each call takes a new request number and captures it for its own delayed check.
        int request = ++wipeRequests;
        sendFeedback(sender, config, "admin-wipe-confirm", null);
        // Clear the pending flag after 600 ticks, unless a later wipe has started its own window
        Bukkit.getGlobalRegionScheduler().runDelayed(plugin, task -> {
            // Example: a wipe at tick 0 gets request 1 and a wipe at tick 400 gets request 2. The
            // first timer fires at 600, sees 2 and leaves the flag set; the second clears it at
            // 1000. 600 ticks is 30 seconds at the normal 20 ticks per second.
            if (request == wipeRequests) plugin.setWipeConfirmPending(false);
        }, 600L);
    }

    /**
     * Acts only while a wipe is pending. The flag is cleared before wipeAll, so a second confirm
     * sent right after finds nothing pending and cannot run the wipe twice.
     */
    private void handleConfirmWipe(CommandSender sender, ConfigManager config) {
        if (!plugin.isWipeConfirmPending()) {
            sendUsage(sender, "No pending wipe. Use /ls admin wipe first.");
            return;
        }
        plugin.setWipeConfirmPending(false);

        plugin.getDataManager().wipeAll();

        // Reset all online players
        for (Player target : Bukkit.getOnlinePlayers()) {
            // After the wipe, getOrCreateProfile gives each online player a fresh profile.
            // Applying its health on the player's entity scheduler keeps online players from
            // holding their pre-wipe hearts.
            PlayerProfile profile = plugin.getDataManager().getOrCreateProfile(target.getUniqueId(), target.getName());
            SchedulerUtil.runEntity(plugin, target, () -> DeathListener.applyHealth(target, profile));
        }

        sendFeedback(sender, config, "admin-wipe-success", null);
    }

    /**
     * /ls admin reviveall — revives all banned players
     */
    private void handleReviveAll(CommandSender sender, ConfigManager config) {
        int count = 0;
        // Each banned profile known to the data manager gets the same revival as unban: default
        // hearts, the just-revived flag, and an async save.
        for (PlayerProfile profile : plugin.getDataManager().getAllProfiles()) {
            if (profile.isBanned()) {
                profile.setBanned(false);
                profile.setHearts(config.getDefaultHearts());
                profile.setJustRevived(true);
                plugin.getDataManager().saveProfileAsync(profile);
                count++;
            }
        }
        sendFeedback(sender, config, "admin-reviveall", null);
        // The count line is built here, not from a message key. Players get it with its colour
        // code and the console gets it stripped, so three revivals read "(3 players revived)".
        String countMsg = "&#AAAAAA(" + count + " players revived)";
        if (sender instanceof Player p) {
            MessageUtil.sendRawMessage(p, countMsg);
        } else {
            sender.sendMessage(ColorUtil.strip(countMsg));
        }
    }

    /**
     * /ls admin giveall &lt;amount&gt; — gives hearts to all players (capped at effective max)
     */
    private void handleGiveAll(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin giveall <amount>"); return; }
        int amount = parseIntSafe(sender, args[0], config);
        if (amount <= 0) return;

        int maxCap = config.getMaxHeartCap();
        // The first loop changes every profile that getAllProfiles returns, each capped at its own
        // effective max using long arithmetic. For example, 28 hearts plus 5 under a cap of 30
        // becomes 30. Each profile is then saved.
        for (PlayerProfile profile : plugin.getDataManager().getAllProfiles()) {
            int effectiveCap = profile.getEffectiveMaxHearts(maxCap);
            profile.setHearts((int) Math.min(effectiveCap, (long) profile.getHearts() + amount));
            plugin.getDataManager().saveProfileAsync(profile);
        }
        // Apply to online players
        for (Player target : Bukkit.getOnlinePlayers()) {
            // Health is applied only to online players whose profile getProfile returns; a null
            // result skips that player.
            PlayerProfile profile = plugin.getDataManager().getProfile(target.getUniqueId());
            if (profile != null) SchedulerUtil.runEntity(plugin, target, () -> DeathListener.applyHealth(target, profile));
        }

        Map<String, String> ph = new HashMap<>();
        ph.put("amount", String.valueOf(amount));
        sendFeedback(sender, config, "admin-giveall", ph);
    }

    /**
     * /ls admin setdropchance &lt;%&gt;
     */
    private void handleSetDropChance(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin setdropchance <%>"); return; }
        int chance = parseIntSafe(sender, args[0], config);
        if (chance < 0) return;

        config.setDropChance(chance);

        Map<String, String> ph = new HashMap<>();
        // The feedback shows the chance clamped to 0–100, so 150 is reported as 100, while
        // setDropChance receives the raw 150.
        ph.put("amount", String.valueOf(Math.max(0, Math.min(100, chance))));
        sendFeedback(sender, config, "admin-setdropchance", ph);
    }

    /**
     * /ls admin revivecost &lt;amount&gt;
     */
    private void handleReviveCost(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin revivecost <amount>"); return; }
        int cost = parseIntSafe(sender, args[0], config);
        // Zero is accepted as a revive cost; only negative or unparsable input stops here.
        if (cost < 0) return;

        config.setReviveCost(cost);

        Map<String, String> ph = new HashMap<>();
        ph.put("amount", String.valueOf(cost));
        sendFeedback(sender, config, "admin-revivecost", ph);
    }

    /**
     * /ls admin heartitem &lt;material&gt;
     */
    private void handleHeartItem(CommandSender sender, String[] args, ConfigManager config) {
        if (args.length < 1) { sendUsage(sender, "/ls admin heartitem <material>"); return; }
        // Uppercasing matches Material constant names, so "diamond" becomes DIAMOND. valueOf
        // throws IllegalArgumentException for a name with no matching constant, which returns
        // before any config change.
        String materialName = args[0].toUpperCase();
        try {
            Material.valueOf(materialName);
        } catch (IllegalArgumentException e) {
            Map<String, String> ph = new HashMap<>();
            ph.put("material", materialName);
            sendFeedback(sender, config, "invalid-material", ph);
            return;
        }
        config.setHeartItemMaterial(materialName);
        // Reload recipe if enabled
        if (config.isRecipeEnabled()) {
            // Unloading before loading registers the recipe again after the material change. With
            // the recipe disabled, neither call is made.
            plugin.unloadRecipe();
            plugin.loadRecipe();
        }
        Map<String, String> ph = new HashMap<>();
        ph.put("material", materialName);
        sendFeedback(sender, config, "admin-heartitem", ph);
    }

    /**
     * /ls admin reload
     */
    private void handleReload(CommandSender sender, ConfigManager config) {
        plugin.getConfigManager().reload();
        sendFeedback(sender, config, "admin-reload", null);
    }

    // --- Helpers ---

    private PlayerProfile resolveProfile(CommandSender sender, String name, ConfigManager config) {
        // Try online first
        Player online = Bukkit.getPlayerExact(name);
        // An online name wins over stored data: the exact-name online match is looked up by UUID,
        // and a profile is created if none exists.
        if (online != null) {
            return plugin.getDataManager().getOrCreateProfile(online.getUniqueId(), online.getName());
        }
        // Fall back to a stored profile by name
        PlayerProfile profile = plugin.getDataManager().getProfileByName(name);
        // On a miss, the not-found message is sent here, so callers only need to return on null.
        if (profile == null) {
            sendPlayerNotFound(sender, name, config);
        }
        return profile;
    }

    /**
     * An online player's health is changed only on that player's entity scheduler. Offline players
     * skip that step but are still saved.
     */
    private void applyHealthIfOnline(PlayerProfile profile) {
        Player player = Bukkit.getPlayer(profile.getUuid());
        if (player != null && player.isOnline()) {
            SchedulerUtil.runEntity(plugin, player, () -> DeathListener.applyHealth(player, profile));
        }
        // Saved at once, so the store does not wait for the next auto-save or quit.
        plugin.getDataManager().saveProfileAsync(profile);
    }

    /**
     * Returns -1 as the failure marker after telling the sender: players get the invalid-number
     * message and the console gets the raw input echoed. Callers treat any negative as failure, so
     * a typed negative such as -3 also stops the command, with no message.
     */
    private int parseIntSafe(CommandSender sender, String input, ConfigManager config) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            if (sender instanceof Player p) {
                MessageUtil.sendMessage(p, config, "invalid-number");
            } else {
                sender.sendMessage("Invalid number: " + input);
            }
            return -1;
        }
    }

    /**
     * Players get the configured message through MessageUtil. The console gets the same formatted
     * text with colour codes stripped. A null placeholder map is passed on unchanged for keys that
     * take no placeholders.
     */
    private void sendFeedback(CommandSender sender, ConfigManager config, String key, Map<String, String> placeholders) {
        if (sender instanceof Player p) {
            MessageUtil.sendMessage(p, config, key, placeholders);
        } else {
            String msg = MessageUtil.formatMessage(config, key, placeholders);
            sender.sendMessage(ColorUtil.strip(msg));
        }
    }

    private void sendPlayerNotFound(CommandSender sender, String name, ConfigManager config) {
        Map<String, String> ph = new HashMap<>();
        ph.put("player", name);
        sendFeedback(sender, config, "player-not-found", ph);
    }

    /**
     * Players get the usage text inside the invalid-usage message, and the console gets a plain
     * "Usage:" line. Also used for free-text errors such as the unknown-subcommand and
     * no-pending-wipe notices.
     */
    private void sendUsage(CommandSender sender, String usage) {
        if (sender instanceof Player p) {
            Map<String, String> ph = new HashMap<>();
            ph.put("usage", usage);
            MessageUtil.sendMessage(p, plugin.getConfigManager(), "invalid-usage", ph);
        } else {
            sender.sendMessage("Usage: " + usage);
        }
    }

    /**
     * Players get one configured message per key, in a fixed order from header to footer. The
     * console gets fixed plain lines that group several subcommands per line.
     */
    private void sendHelp(CommandSender sender) {
        ConfigManager config = plugin.getConfigManager();
        if (sender instanceof Player p) {
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-header"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-set"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-add"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-remove"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-give"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-reset"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-ban"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-unban"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-setmax"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-setcap"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-recipe"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-hearttype"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-checkhearts"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-wipe"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-reviveall"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-giveall"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-setdropchance"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-revivecost"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-heartitem"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-reload"));
            MessageUtil.sendRawMessage(p, config.getMessage("admin-help-footer"));
        } else {
            sender.sendMessage("=== Admin Commands ===");
            sender.sendMessage("/ls admin set/add/remove <player> <amount>");
            sender.sendMessage("/ls admin give <player> <amount>");
            sender.sendMessage("/ls admin reset/ban/unban <player>");
            sender.sendMessage("/ls admin setmax <player> <amount>");
            sender.sendMessage("/ls admin setcap <amount>");
            sender.sendMessage("/ls admin recipe <enable|disable>");
            sender.sendMessage("/ls admin hearttype <physical|virtual>");
            sender.sendMessage("/ls admin checkhearts <player>");
            sender.sendMessage("/ls admin wipe / confirmwipe");
            sender.sendMessage("/ls admin reviveall / giveall <amount>");
            sender.sendMessage("/ls admin setdropchance <%>");
            sender.sendMessage("/ls admin revivecost <amount>");
            sender.sendMessage("/ls admin heartitem <material>");
            sender.sendMessage("/ls admin reload");
        }
    }
}

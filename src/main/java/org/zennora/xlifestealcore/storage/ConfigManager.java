/*
 * Wraps config.yml and a separate messages.yml, giving typed accessors with fallback values for
 * each setting the plugin reads. The config.yml accessors read the plugin's live configuration on
 * every call, so a reload takes effect at once. load must run before getMessage or saveMessages,
 * because it creates the messages config and file. Setters write the value into the in-memory
 * config and save config.yml right away, logging failures instead of throwing. After loading, a
 * few heart settings are cross-checked and any problem is logged, not rejected.
 */
package org.zennora.xlifestealcore.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.zennora.xlifestealcore.XLifestealCore;

public class ConfigManager {

    private final XLifestealCore plugin;
    private FileConfiguration messagesConfig;
    private File messagesFile;

    public ConfigManager(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    /**
     * saveDefaultConfig writes the bundled config.yml only when none exists. reloadConfig then
     * rereads it from disk, discarding any unsaved in-memory changes.
     */
    public void load() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        // The bundled messages.yml is copied only when missing, so a user's edits survive
        // restarts.
        if (!messagesFile.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);

        // Load defaults from jar for missing keys
        InputStream defStream = plugin.getResource("messages.yml");
        // The jar copy becomes the lookup defaults: keys missing from the user's file resolve
        // through it without being written into that file.
        if (defStream != null) {
            YamlConfiguration defConfig = YamlConfiguration
                    .loadConfiguration(new InputStreamReader(defStream, StandardCharsets.UTF_8));
            messagesConfig.setDefaults(defConfig);
        }

        // Validate critical settings
        validate();
    }

    /**
     * Only logs. With min 0, default 10 and cap 30, nothing is logged; with min 10 and default 10,
     * the error is logged.
     */
    private void validate() {
        int minHearts = getMinHearts();
        int defaultHearts = getDefaultHearts();
        int maxHearts = getMaxHeartCap();

        if (minHearts >= defaultHearts) {
            plugin.getLogger().severe("!!! CONFIG ERROR !!!");
            plugin.getLogger().severe(
                    "min-hearts (" + minHearts + ") must be LESS than default-hearts (" + defaultHearts + ")!");
            plugin.getLogger().severe("Plugin behavior may be erratic.");
        }

        // For example, default-hearts 40 with a cap of 30 logs this warning.
        if (defaultHearts > maxHearts) {
            plugin.getLogger().warning("!!! CONFIG WARNING !!!");
            plugin.getLogger().warning(
                    "default-hearts (" + defaultHearts + ") is greater than max-heart-cap (" + maxHearts + ")!");
            plugin.getLogger().warning("New players will start with capped hearts.");
        }
    }

    /**
     * Rereads both files and runs validation again.
     */
    public void reload() {
        load();
    }

    // ── config.yml accessors ───────────────────────────────

    public String getStorageType() {
        // DataManager compares this value without regard to case: "redis" selects Redis, and any
        // other value is handed to the SQL backend.
        return plugin.getConfig().getString("storage.type", "h2");
    }

    public String getStorageHost() {
        return plugin.getConfig().getString("storage.host", "127.0.0.1");
    }

    public int getStoragePort() {
        return plugin.getConfig().getInt("storage.port", 3306);
    }

    public String getStorageDatabase() {
        return plugin.getConfig().getString("storage.database", "xlifesteal");
    }

    public String getStorageUsername() {
        return plugin.getConfig().getString("storage.username", "root");
    }

    public String getStoragePassword() {
        return plugin.getConfig().getString("storage.password", "");
    }

    public boolean isDiscordWebhookEnabled() {
        return plugin.getConfig().getBoolean("discord-webhook.enabled", false);
    }

    public String getDiscordWebhookUrl() {
        return plugin.getConfig().getString("discord-webhook.url", "");
    }

    public boolean isDiscordEventEnabled(String event) {
        // A missing event key counts as enabled, so events not listed in the config are sent.
        return plugin.getConfig().getBoolean("discord-webhook.events." + event, true);
    }

    public int getMaxAltsPerIp() {
        // Together with the login check's count >= limit, the default of 1 allows one online
        // account per IP.
        return plugin.getConfig().getInt("security.max-alts-per-ip", 1);
    }

    public boolean isBypassLocalhost() {
        return plugin.getConfig().getBoolean("security.bypass-localhost", false);
    }

    public String getAltKickMessage() {
        return plugin.getConfig().getString("security.alt-kick-message",
                "&#FF4444&lACCESS DENIED! &7Exceeded the maximum number of accounts per IP.");
    }

    public int getDefaultHearts() {
        return plugin.getConfig().getInt("heart-settings.default-hearts", 10);
    }

    public int getMaxHeartCap() {
        return plugin.getConfig().getInt("heart-settings.max-heart-cap", 30);
    }

    /**
     * The value is stored as given, with no range check against the other heart settings.
     */
    public void setMaxHeartCap(int cap) {
        plugin.getConfig().set("heart-settings.max-heart-cap", cap);
        saveConfig();
    }

    public int getMinHearts() {
        return plugin.getConfig().getInt("heart-settings.min-hearts", 0);
    }

    public int getHeartsPerKill() {
        return plugin.getConfig().getInt("heart-settings.hearts-per-kill", 1);
    }

    public int getHeartsPerDeath() {
        return plugin.getConfig().getInt("heart-settings.hearts-per-death", 1);
    }

    public List<String> getBlacklistedWorlds() {
        // Bukkit returns an empty list when the key is missing.
        return plugin.getConfig().getStringList("heart-settings.blacklisted-worlds");
    }

    // ── Heart type ──────────────────────────────────────────

    public String getHeartType() {
        return plugin.getConfig().getString("heart-type", "physical");
    }

    public void setHeartType(String type) {
        plugin.getConfig().set("heart-type", type);
        saveConfig();
    }

    public boolean isPhysicalHearts() {
        // Case-insensitive: "Physical" counts, and any other value means not physical.
        return "physical".equalsIgnoreCase(getHeartType());
    }

    public Material getHeartItemMaterial() {
        String name = plugin.getConfig().getString("heart-item.material", "PLAYER_HEAD");
        try {
            // Upper-cased before the enum lookup, so "player_head" resolves. An unknown name logs
            // a warning and falls back to PLAYER_HEAD.
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid heart-item material: " + name + ", defaulting to PLAYER_HEAD");
            return Material.PLAYER_HEAD;
        }
    }

    public void setHeartItemMaterial(String material) {
        // Stored upper-cased but not checked here; an invalid name is caught when
        // getHeartItemMaterial reads it.
        plugin.getConfig().set("heart-item.material", material.toUpperCase());
        saveConfig();
    }

    public String getHeartItemName() {
        return plugin.getConfig().getString("heart-item.name", "&#FF4444&l❤ &#FF8888Lifesteal Heart");
    }

    public List<String> getHeartItemLore() {
        return plugin.getConfig().getStringList("heart-item.lore");
    }

    public String getHeartItemTexture() {
        return plugin.getConfig().getString("heart-item.texture", "");
    }

    public int getHeartItemCustomModelData() {
        return plugin.getConfig().getInt("heart-item.custom-model-data", 1001);
    }

    public int getDropChance() {
        return plugin.getConfig().getInt("balancing.drop-chance", 100);
    }

    public void setDropChance(int chance) {
        // Clamped to 0..100 before storing: 150 becomes 100 and -5 becomes 0. getDropChance does
        // not clamp values edited directly in the file.
        plugin.getConfig().set("balancing.drop-chance", Math.max(0, Math.min(100, chance)));
        saveConfig();
    }

    public boolean isNaturalDeathPenalty() {
        return plugin.getConfig().getBoolean("balancing.natural-death-penalty", false);
    }

    public int getNaturalDeathHeartsLost() {
        return plugin.getConfig().getInt("balancing.natural-death-hearts-lost", 1);
    }

    public int getBanDurationHours() {
        return plugin.getConfig().getInt("elimination.ban-duration-hours", -1);
    }

    public String getBanReason() {
        return plugin.getConfig().getString("elimination.ban-reason",
                "&#FF4444&lELIMINATED! &7You have lost all your lives. Contact staff for a revive.");
    }

    public int getReviveCost() {
        return plugin.getConfig().getInt("elimination.revive-cost", 5);
    }

    public void setReviveCost(int cost) {
        plugin.getConfig().set("elimination.revive-cost", cost);
        saveConfig();
    }

    public boolean isRecipeEnabled() {
        return plugin.getConfig().getBoolean("recipe.enabled", true);
    }

    public void setRecipeEnabled(boolean enabled) {
        plugin.getConfig().set("recipe.enabled", enabled);
        saveConfig();
    }

    public List<String> getRecipeShape() {
        return plugin.getConfig().getStringList("recipe.shape");
    }

    public ConfigurationSection getRecipeIngredients() {
        return plugin.getConfig().getConfigurationSection("recipe.ingredients");
    }

    /**
     * Accepts either a single material name or a list of names under the key. For "diamond" it
     * returns [DIAMOND]; for ["DIAMOND", "BOGUS"] it returns [DIAMOND] and logs a warning.
     * Non-string list entries are skipped silently. A missing section yields an immutable empty
     * list, while other results are mutable.
     */
    public List<Material> getRecipeIngredientMaterials(String key) {
        ConfigurationSection section = getRecipeIngredients();
        if (section == null)
            return Collections.emptyList();

        List<Material> materials = new ArrayList<>();
        Object value = section.get(key);
        if (value instanceof String) {
            try {
                materials.add(Material.valueOf(((String) value).toUpperCase()));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid recipe ingredient material: " + value);
            }
        } else if (value instanceof List) {
            for (Object item : (List<?>) value) {
                if (item instanceof String) {
                    try {
                        materials.add(Material.valueOf(((String) item).toUpperCase()));
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid recipe ingredient material: " + item);
                    }
                }
            }
        }
        return materials;
    }

    public int getAutoSaveInterval() {
        return plugin.getConfig().getInt("misc.auto-save-interval", 5);
    }

    public int getLeaderboardSize() {
        return plugin.getConfig().getInt("misc.leaderboard-size", 10);
    }

    public boolean usePrefix() {
        return plugin.getConfig().getBoolean("misc.use-prefix", true);
    }

    // ── sounds config accessors ────────────────────────────

    public boolean isSoundsEnabled() {
        return plugin.getConfig().getBoolean("sounds.enabled", true);
    }

    public String getSoundName(String action) {
        // There is no default, so a missing action returns null.
        return plugin.getConfig().getString("sounds." + action + ".sound");
    }

    public float getSoundVolume(String action) {
        // Read as a double and narrowed to float, defaulting to 1.0.
        return (float) plugin.getConfig().getDouble("sounds." + action + ".volume", 1.0);
    }

    public float getSoundPitch(String action) {
        return (float) plugin.getConfig().getDouble("sounds." + action + ".pitch", 1.0);
    }

    // ── messages.yml ───────────────────────────────────────

    public String getMessage(String key) {
        // A key missing from the file falls back to the bundled defaults; one missing from both
        // yields an empty string.
        String message = messagesConfig.getString(key);
        return message != null ? message : "";
    }

    // ── save helpers ───────────────────────────────────────

    private void saveConfig() {
        // Catches every exception so that a failed save never escapes a setter; the in-memory
        // value stays changed.
        try {
            plugin.saveConfig();
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save config.yml", e);
        }
    }

    /**
     * Writes the in-memory messages, not the jar defaults, back to the messages file.
     */
    public void saveMessages() {
        try {
            messagesConfig.save(messagesFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save messages.yml", e);
        }
    }
}

/*
 * Lets PlaceholderAPI resolve %xlifesteal_...% placeholders from the profiles the data manager has
 * loaded. Each request looks up one profile and turns one of its numbers into text.
 */
package org.zennora.xlifestealcore.hooks;

import org.bukkit.OfflinePlayer;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.model.PlayerProfile;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

/**
 * %xlifesteal_hearts% and %xlifesteal_max% give a player's hearts and effective max hearts.
 */
public class PAPIExpansion extends PlaceholderExpansion {

    private final XLifestealCore plugin;

    public PAPIExpansion(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        // The identifier is the part before the underscore in each placeholder.
        return "xlifesteal";
    }

    @Override
    public String getAuthor() {
        return "SampleDev";
    }

    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    /**
     * A player with no loaded profile, or an unknown placeholder, is left to PlaceholderAPI.
     */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        PlayerProfile profile = player == null ? null : plugin.getDataManager().getProfile(player.getUniqueId());
        if (profile == null) {
            return null;
        }
        // Lower-casing params makes %xlifesteal_HEARTS% resolve like the lower-case form.
        return switch (params.toLowerCase()) {
            case "hearts" -> String.valueOf(profile.getHearts());
            // The cap is read from config on each request and handed to the profile, which returns
            // the limit that applies to this player.
            case "max" -> String.valueOf(profile.getEffectiveMaxHearts(plugin.getConfigManager().getMaxHeartCap()));
            default -> null;
        };
    }
}

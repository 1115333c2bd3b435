/*
 * Links each player's connection lifecycle to the profile cache held by the data manager. Before
 * login, on Bukkit's async pre-login thread, it reads the stored profile and caches it or a fresh
 * default one, and turns the connection away if any of that throws. At login it limits how many
 * other online players may share the joining IP. At join it applies hearts and starting health or
 * kicks a banned player, and at quit it schedules an async save. Join expects pre-login to have
 * cached the profile, but it creates one if none is cached.
 */
package org.zennora.xlifestealcore.listeners;

import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.model.PlayerProfile;
import org.zennora.xlifestealcore.storage.DataStorage;
import org.zennora.xlifestealcore.util.ColorUtil;
import org.zennora.xlifestealcore.util.SchedulerUtil;

public class PlayerJoinListener implements Listener {

    private final XLifestealCore plugin;

    public PlayerJoinListener(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs before the Player object exists and off the main thread, so the blocking storage read
     * does not stall ticks. While storage is null nothing is cached here, and onPlayerJoin creates
     * the profile instead.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerPreLogin(AsyncPlayerPreLoginEvent event) {
        UUID uuid = event.getUniqueId();
        String name = event.getName();

        // Defensively sync DB load
        try {
            DataStorage storage = plugin.getDataManager().getStorage();
            if (storage != null) {
                // A null result is taken to mean there is no stored row for this UUID.
                PlayerProfile dbProfile = storage.loadProfile(uuid);
                if (dbProfile == null) {
                    // getOrCreateProfile keeps any profile already cached for this UUID, so a
                    // fresh default is made only when neither storage nor cache has one.
                    plugin.getDataManager().getOrCreateProfile(uuid, name);
                } else {
                    // A cached profile wins over the stored row whole, since it may hold changes
                    // whose save is still pending or has failed; the row is taken only when
                    // nothing is cached.
                    PlayerProfile currentProfile = plugin.getDataManager()
                            .getProfile(uuid);
                    if (currentProfile != null) {
                        dbProfile = currentProfile;
                    }
                    // The login name replaces the stored one, so name lookups find a renamed
                    // account under its current name.
                    dbProfile.setName(name);
                    plugin.getDataManager().cacheProfile(dbProfile);
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to defensively load DB profile for " + name);
            // Any failure refuses the login rather than letting the player in on a default profile
            // in place of their stored one.
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER,
                    ColorUtil.parse("&#FF4444Database error. Please try again later."));
        }
    }

    /**
     * LOWEST priority makes this the first handler to see the event, so later handlers can still
     * change the result.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLogin(PlayerLoginEvent event) {
        if (event.getAddress() == null)
            return;

        Player player = event.getPlayer();
        String ip = event.getAddress().getHostAddress();
        int maxAlts = plugin.getConfigManager().getMaxAltsPerIp();

        // A limit of zero or below switches the alt check off.
        if (maxAlts <= 0)
            return;

        if (plugin.getConfigManager().isBypassLocalhost() && (ip.equals("127.0.0.1") || ip.equals("0:0:0:0:0:0:0:1")))
            return;

        // Operators, whitelisted players and holders of the bypass permission are never counted
        // against the limit.
        if (player.hasPermission("xlifesteal.bypass.alts") || player.isWhitelisted() || player.isOp())
            return;

        // Counts other online players from the same IP; the joiner's own UUID is skipped, so a
        // session of theirs that is still online does not count.
        int count = 0;
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            if (online.getAddress() != null && online.getAddress().getHostString().equals(ip)
                    && !online.getUniqueId().equals(player.getUniqueId())) {
                count++;
            }
        }

        // With the default limit of 1, one other online account on the IP gives count 1, and 1 >=
        // 1 refuses the login.
        if (count >= maxAlts) {
            String kickMsg = plugin.getConfigManager().getAltKickMessage();
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ColorUtil.parse(kickMsg));
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        PlayerProfile profile = plugin.getDataManager().getOrCreateProfile(player.getUniqueId(), player.getName());

        // Repeated here because a profile created at join, or one cached before a rename, may hold
        // an old name.
        profile.setName(player.getName());

        // Handle bans (ensure no one joins if they shouldn't)
        if (profile.isBanned()) {
            // isBanned clears an expired ban as it is read, so a timed ban that has run out lets
            // the player through. The kick runs through the player's scheduler, and the return
            // skips all health setup.
            String banReason = plugin.getConfigManager().getBanReason();
            SchedulerUtil.runEntity(plugin, player, () -> player.kick(ColorUtil.parse(banReason)));
            return;
        }

        // Max health is set from the profile first, so the current health set below is measured
        // against the new maximum.
        DeathListener.applyHealth(player, profile);

        // The revive flag is consumed once and the player starts at 2 HP, not at full health.
        if (profile.isJustRevived()) {
            profile.setJustRevived(false);
            // One heart (2 HP)
            SchedulerUtil.runEntity(plugin, player, () -> player.setHealth(2.0));
        } else if (!player.hasPlayedBefore()) {
            // New players start at full hearts: 10 hearts gives 20 HP.
            double maxHealth = profile.getHearts() * 2.0;
            SchedulerUtil.runEntity(plugin, player, () -> {
                AttributeInstance attr = player
                        .getAttribute(Attribute.GENERIC_MAX_HEALTH);
                // 20 HP is the vanilla maximum, used only if the attribute is missing. Clamping to
                // the base value keeps setHealth from being passed more than the player's maximum.
                double actualMax = attr != null ? attr.getBaseValue() : 20.0;
                player.setHealth(Math.min(maxHealth, actualMax));
            });
        }
    }

    /**
     * Saves on quit but leaves the profile cached, so later lookups still find it.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        PlayerProfile profile = plugin.getDataManager().getProfile(player.getUniqueId());
        if (profile != null) {
            plugin.getDataManager().saveProfileAsync(profile);
        }
    }
}

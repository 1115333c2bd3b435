/*
 * Applies the lifesteal heart rules when a player dies. onPlayerDeath ignores blacklisted worlds,
 * sends kills by another player to handlePvPDeath, and sends other deaths to handleNaturalDeath
 * when the natural-death penalty is on. Both paths lower the victim's hearts to no less than the
 * configured minimum, notify the victim, resize max health through applyHealth, call
 * eliminatePlayer when the profile's isEliminated check passes, and then save the profile
 * asynchronously. A PvP kill also rewards the killer, either with a heart item subject to a drop
 * chance or with hearts added directly up to the killer's cap.
 */
package org.zennora.xlifestealcore.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.hooks.DiscordWebhook;
import org.zennora.xlifestealcore.model.PlayerProfile;
import org.zennora.xlifestealcore.storage.ConfigManager;
import org.zennora.xlifestealcore.util.ColorUtil;
import org.zennora.xlifestealcore.util.HeartItemUtil;
import org.zennora.xlifestealcore.util.MessageUtil;
import org.zennora.xlifestealcore.util.SchedulerUtil;
import org.zennora.xlifestealcore.util.SoundUtil;

public class DeathListener implements Listener {

    private final XLifestealCore plugin;
    /**
     * Used only by rollDropChance; one instance serves every roll made by this listener.
     */
    private final Random random = new Random();

    public DeathListener(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        ConfigManager config = plugin.getConfigManager();

        // Check blacklisted worlds
        if (config.getBlacklistedWorlds().contains(victim.getWorld().getName())) {
            return;
        }

        // getKiller is null when no player caused the death, which sends the death to the
        // natural-death branch.
        Player killer = victim.getKiller();
        // The victim's profile is loaded or created before branching so that both handlers work on
        // the same profile object.
        PlayerProfile victimProfile = plugin.getDataManager().getOrCreateProfile(
                victim.getUniqueId(), victim.getName());

        // A self-kill is treated as a natural death, so when the natural-death penalty is off,
        // deaths without another player change nothing.
        if (killer != null && killer != victim) {
            handlePvPDeath(victim, killer, victimProfile, config);
        } else if (config.isNaturalDeathPenalty()) {
            handleNaturalDeath(victim, victimProfile, config);
        }
    }

    /**
     * Lowers the victim's hearts, may eliminate the victim, and then rewards the killer only when
     * hearts were really taken, so a victim already at the minimum yields nothing.
     */
    private void handlePvPDeath(Player victim, Player killer, PlayerProfile victimProfile, ConfigManager config) {
        PlayerProfile killerProfile = plugin.getDataManager().getOrCreateProfile(
                killer.getUniqueId(), killer.getName());

        int heartsToLose = config.getHeartsPerDeath();
        int heartsToGain = config.getHeartsPerKill();
        // The cap comes from the killer's own profile, with the global cap passed in; it is used
        // only in the direct-heart branch.
        int maxCap = killerProfile.getEffectiveMaxHearts(config.getMaxHeartCap());

        // 1. Victim: Calculate actual loss
        int initialVictimHearts = victimProfile.getHearts();
        // Clamped at the minimum: with min 1 and a loss of 2, a victim at 3 hearts drops to 1 (2
        // lost), but a victim at 1 stays at 1 (0 lost).
        int newVictimHearts = Math.max(config.getMinHearts(), initialVictimHearts - heartsToLose);
        int heartsActuallyLost = initialVictimHearts - newVictimHearts;
        
        victimProfile.setHearts(newVictimHearts);

        // 2. Victim: Action bar message and webhook
        Map<String, String> victimPlaceholders = new HashMap<>();
        // "amount" shows the configured loss, not heartsActuallyLost, so the message still says 2
        // when only 1 heart was removed.
        victimPlaceholders.put("amount", String.valueOf(heartsToLose));
        victimPlaceholders.put("hearts", String.valueOf(victimProfile.getHearts()));
        victimPlaceholders.put("killer", killer.getName());
        String victimMsg = MessageUtil.formatMessage(config, "pvp-kill-loss", victimPlaceholders);
        MessageUtil.sendActionBar(victim, victimMsg);

        DiscordWebhook.sendEvent(plugin, "death", "Player Killed", 
                victim.getName() + " was killed by " + killer.getName() + ". Hearts remaining: " + victimProfile.getHearts(), "#FF5555");
        SoundUtil.playSound(victim, "heart-loss");
        
        // Update max health
        applyHealth(victim, victimProfile);

        // 3. Victim: Handle elimination
        if (victimProfile.isEliminated(config.getMinHearts())) {
            // This runs before the save below, so the banned flag and expiry set by
            // eliminatePlayer are included in the saved profile.
            eliminatePlayer(victim, victimProfile, config);
        }

        // 4. Victim: Save profile asynchronously
        plugin.getDataManager().saveProfileAsync(victimProfile);

        // 5. Killer: only rewarded if the victim actually lost hearts
        if (heartsActuallyLost > 0) {
            // In physical mode the killer's profile is not changed here and their cap is not
            // checked; hearts are only added when the item is later consumed.
            if (config.isPhysicalHearts()) {
                // Physical mode: give the killer a heart item worth heartsToGain
                if (rollDropChance(config.getDropChance())) {
                    ItemStack heartItem = HeartItemUtil.createHeartItem(plugin, heartsToGain);
                    // Give to killer inventory. If full, drop on ground at killer location.
                    HashMap<Integer, ItemStack> overflow = killer.getInventory().addItem(heartItem);
                    if (!overflow.isEmpty()) {
                        for (ItemStack item : overflow.values()) {
                            killer.getWorld().dropItemNaturally(killer.getLocation(), item);
                        }
                    }
                    
                    Map<String, String> dropPlaceholders = new HashMap<>();
                    dropPlaceholders.put("victim", victim.getName());
                    MessageUtil.sendMessage(killer, config, "pvp-heart-drop", dropPlaceholders);
                    SoundUtil.playSound(killer, "heart-gain");
                }
            } else {
                // Example: killer at 19, gain 2, cap 20 gives min(20, 21) = 20 > 19, so the killer
                // goes to 20; a killer already at 20 gets 20, which is not greater, and takes the
                // else branch.
                int newHearts = Math.min(maxCap, killerProfile.getHearts() + heartsToGain);
                if (newHearts > killerProfile.getHearts()) {
                    killerProfile.setHearts(newHearts);
                    
                    Map<String, String> killerPlaceholders = new HashMap<>();
                    // "amount" reports the configured gain even when the cap clipped it, as in the
                    // 19-to-20 case.
                    killerPlaceholders.put("amount", String.valueOf(heartsToGain));
                    killerPlaceholders.put("hearts", String.valueOf(killerProfile.getHearts()));
                    killerPlaceholders.put("victim", victim.getName());
                    String killerMsg = MessageUtil.formatMessage(config, "pvp-kill-gain", killerPlaceholders);
                    MessageUtil.sendActionBar(killer, killerMsg);

                    DiscordWebhook.sendEvent(plugin, "kill", "Player Gained Heart", 
                            killer.getName() + " stole a heart from " + victim.getName() + ". Hearts: " + killerProfile.getHearts(), "#55FF55");
                    SoundUtil.playSound(killer, "heart-gain");
                    
                    // Health and saving happen only when the killer's hearts changed; the capped
                    // branch writes nothing.
                    applyHealth(killer, killerProfile);
                    plugin.getDataManager().saveProfileAsync(killerProfile);
                } else {
                    Map<String, String> capPlaceholders = new HashMap<>();
                    capPlaceholders.put("amount", "0");
                    capPlaceholders.put("hearts", String.valueOf(killerProfile.getHearts()));
                    MessageUtil.sendMessage(killer, config, "heart-max-reached", capPlaceholders);
                }
            }
        }
    }

    /**
     * Same flow as the victim half of handlePvPDeath, but it uses the natural-death loss amount
     * and has no killer reward.
     */
    private void handleNaturalDeath(Player victim, PlayerProfile victimProfile, ConfigManager config) {
        int heartsToLose = config.getNaturalDeathHeartsLost();
        // Example: 5 hearts, loss 1, min 1 gives max(1, 4) = 4; at 1 heart the result stays at 1.
        victimProfile.setHearts(Math.max(config.getMinHearts(), victimProfile.getHearts() - heartsToLose));

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("amount", String.valueOf(heartsToLose));
        placeholders.put("hearts", String.valueOf(victimProfile.getHearts()));
        String deathMsg = MessageUtil.formatMessage(config, "natural-death", placeholders);
        MessageUtil.sendActionBar(victim, deathMsg);

        DiscordWebhook.sendEvent(plugin, "death", "Player Died", 
                victim.getName() + " died naturally. Hearts remaining: " + victimProfile.getHearts(), "#FF5555");
        SoundUtil.playSound(victim, "heart-loss");
        
        applyHealth(victim, victimProfile);

        if (victimProfile.isEliminated(config.getMinHearts())) {
            eliminatePlayer(victim, victimProfile, config);
        }

        plugin.getDataManager().saveProfileAsync(victimProfile);
    }

    /**
     * Works out whether elimination bans the player and for how long: a deathtime permission is
     * given in seconds and overrides the configured hours, zero means elimination without a ban,
     * and a negative configured value means a permanent ban.
     */
    private void eliminatePlayer(Player player, PlayerProfile profile, ConfigManager config) {
        int durationHours = config.getBanDurationHours();
        // May be set to 0 by a non-positive deathtime permission, which forces the no-ban path
        // below.
        boolean hasCustomPerm = false;
        // Only meaningful when hasCustomPerm is true or a ban is computed from hours; 0 is stored
        // for permanent bans.
        long banExpiryMs = 0L;

        // Check custom time permissions
        for (PermissionAttachmentInfo perm : player.getEffectivePermissions()) {
            String permName = perm.getPermission();
            // Only granted (true) permissions count; a non-numeric suffix throws
            // NumberFormatException, is skipped, and the loop keeps looking.
            if (permName.startsWith("xlifesteal.deathtime.") && perm.getValue()) {
                try {
                    int customSeconds = Integer.parseInt(permName.substring("xlifesteal.deathtime.".length()));
                    if (customSeconds <= 0) {
                        // Zero or negative time: no ban
                        durationHours = 0;
                    } else {
                        // Example: "xlifesteal.deathtime.3600" gives now + 3,600,000 ms; the long
                        // literal keeps the product out of int overflow.
                        banExpiryMs = System.currentTimeMillis() + (customSeconds * 1000L);
                        hasCustomPerm = true;
                    }
                    break; // Take the first valid matching permission
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // Reached when the configured hours are 0 or a permission forced 0: the player is told and
        // the server is notified, but nothing is flagged as banned, no webhook is sent and no one
        // is kicked.
        if (!hasCustomPerm && durationHours == 0) {
            // Eliminated without a ban
            SoundUtil.playSound(player, "elimination");
            MessageUtil.sendMessage(player, config, "eliminated");

            Map<String, String> broadcastPlaceholders = new HashMap<>();
            broadcastPlaceholders.put("player", player.getName());
            String broadcastMsg = MessageUtil.formatMessage(config, "elimination-broadcast", broadcastPlaceholders);
            plugin.getServer().broadcast(ColorUtil.parse(broadcastMsg));
            return;
        }

        profile.setBanned(true);

        if (!hasCustomPerm) {
            if (durationHours < 0) {
                banExpiryMs = 0L; // Permanent
            } else {
                // Example: 24 hours gives now + 86,400,000 ms; multiplying by a long literal
                // avoids int overflow for large hour counts.
                banExpiryMs = System.currentTimeMillis() + (durationHours * 3600000L);
            }
        }
        
        profile.setBanExpiry(banExpiryMs);

        SoundUtil.playSound(player, "elimination");
        MessageUtil.sendMessage(player, config, "eliminated");

        Map<String, String> broadcastPlaceholders = new HashMap<>();
        broadcastPlaceholders.put("player", player.getName());
        String broadcastMsg = MessageUtil.formatMessage(config, "elimination-broadcast", broadcastPlaceholders);
        plugin.getServer().broadcast(ColorUtil.parse(broadcastMsg));

        DiscordWebhook.sendEvent(plugin, "elimination", "Player Eliminated", 
                player.getName() + " has been eliminated from the server!", "#FF0000");

        String banReason = config.getBanReason();
        // The reason is read before scheduling, and the kick runs later through
        // SchedulerUtil.runEntity on the player rather than inside the death event.
        SchedulerUtil.runEntity(plugin, player, () -> player.kick(ColorUtil.parse(banReason)));
    }

    /**
     * Public and static so HeartItemListener can reuse it; one heart equals 2.0 health, so 10
     * hearts set 20.0 max health, and 0 hearts are raised to 2.0 so the player keeps one heart.
     */
    public static void applyHealth(Player player, PlayerProfile profile) {
        double maxHealth = profile.getHearts() * 2.0;
        if (maxHealth < 2.0) {
            maxHealth = 2.0;
        }

        AttributeInstance attribute = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // The attribute can be missing, in which case max health is left alone but current health
        // is still clamped below.
        if (attribute != null) {
            attribute.setBaseValue(maxHealth);
        }

        // Ensure current health doesn't exceed new max
        if (player.getHealth() > maxHealth) {
            player.setHealth(maxHealth);
        }
    }

    /**
     * Values outside 1–99 skip the roll; for 30, nextInt(100) returns 0–99 and only 0–29 succeed,
     * a 30% chance.
     */
    private boolean rollDropChance(int chance) {
        if (chance >= 100) return true;
        if (chance <= 0) return false;
        return random.nextInt(100) < chance;
    }
}

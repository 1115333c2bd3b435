package org.zennora.xlifestealcore.util;

import org.bukkit.entity.Player;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.storage.ConfigManager;

/**
 * Plays the sound configured under sounds.&lt;action&gt;; an action with no sound set plays
 * nothing.
 */
public final class SoundUtil {

    private SoundUtil() {
    }

    public static void playSound(Player player, String action) {
        // Uses the plugin instance, so this works only while the plugin is enabled.
        ConfigManager config = XLifestealCore.getInstance().getConfigManager();
        String sound = config.getSoundName(action);
        if (!config.isSoundsEnabled() || sound == null) {
            return;
        }
        // The sound is passed by name, and volume and pitch are looked up per action.
        player.playSound(player.getLocation(), sound, config.getSoundVolume(action), config.getSoundPitch(action));
    }
}

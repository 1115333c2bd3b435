package org.zennora.xlifestealcore.util;

import java.util.Map;

import org.bukkit.entity.Player;
import org.zennora.xlifestealcore.storage.ConfigManager;

/**
 * Sends messages.yml entries to players. Placeholders are written {name}; only chat messages get
 * the prefix, and only when misc.use-prefix is on.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void sendMessage(Player player, ConfigManager config, String key) {
        sendMessage(player, config, key, null);
    }

    public static void sendMessage(Player player, ConfigManager config, String key, Map<String, String> placeholders) {
        String message = formatMessage(config, key, placeholders);
        if (config.usePrefix()) {
            // The prefix is added before colour parsing so its codes apply. Placeholders are not
            // filled into the prefix.
            message = config.getMessage("prefix") + message;
        }
        sendRawMessage(player, message);
    }

    /**
     * The message with its placeholders filled in and its colour codes still in place.
     */
    public static String formatMessage(ConfigManager config, String key, Map<String, String> placeholders) {
        String message = config.getMessage(key);
        // A null map sends the message as written.
        if (placeholders != null) {
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                // Example: "{hearts} hearts" with hearts=10 becomes "10 hearts". Placeholders not
                // in the map stay as literal text.
                message = message.replace("{" + entry.getKey() + "}", entry.getValue());
            }
        }
        return message;
    }

    public static void sendRawMessage(Player player, String message) {
        player.sendMessage(ColorUtil.parse(message));
    }

    public static void sendActionBar(Player player, String message) {
        // Action bars never get the prefix.
        player.sendActionBar(ColorUtil.parse(message));
    }
}

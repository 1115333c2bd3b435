/*
 * Builds a one-embed JSON body from a title, description and hex colour on the caller's thread,
 * then posts it from an async task so the server never waits on the network. Each call reads the
 * webhook switches and URL from ConfigManager again, so a reload applies from the next event on.
 * Failed sends and non-success replies are only logged as warnings.
 */
package org.zennora.xlifestealcore.hooks;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.storage.ConfigManager;
import org.zennora.xlifestealcore.util.SchedulerUtil;

/**
 * Posts one embed per event to discord-webhook.url, off the main thread. Nothing is sent while
 * the webhook or that event is disabled, or no URL is set.
 */
public final class DiscordWebhook {

    private DiscordWebhook() {
    }

    /**
     * @param color A hex colour such as "#FF5555".
     */
    public static void sendEvent(XLifestealCore plugin, String event, String title, String description, String color) {
        ConfigManager config = plugin.getConfigManager();
        String url = config.getDiscordWebhookUrl();
        if (!config.isDiscordWebhookEnabled() || !config.isDiscordEventEnabled(event) || url.isEmpty()) {
            return;
        }
        // The colour loses its leading '#' and is read as base 16, so "#FF5555" becomes 16733525.
        String json = "{\"embeds\":[{\"title\":\"" + escape(title) + "\",\"description\":\"" + escape(description)
                + "\",\"color\":" + Integer.parseInt(color.substring(1), 16) + "}]}";
        // Only the HTTP exchange runs in the task, and it works on the already built json string.
        SchedulerUtil.runAsync(plugin, () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // Reading the status waits for Discord's reply; any code from 300 up is only
                // logged.
                int status = connection.getResponseCode();
                if (status >= 300) {
                    plugin.getLogger().warning("Discord webhook answered HTTP " + status + " for event " + event);
                }
            } catch (IOException | IllegalArgumentException e) {
                // URI.create and toURL throw IllegalArgumentException for some bad URLs, and these
                // are logged the same way as I/O failures.
                plugin.getLogger().log(Level.WARNING, "Failed to send Discord webhook for event " + event, e);
            }
        });
    }

    private static String escape(String text) {
        // Backslashes are doubled first; otherwise the backslash put before each quote would be
        // doubled as well.
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}

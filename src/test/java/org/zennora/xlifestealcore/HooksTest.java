package org.zennora.xlifestealcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.zennora.xlifestealcore.libs.jedis.Jedis;

import standin.WebhookReceiver;

class HooksTest extends ServerTest {

    @Test
    void webhookPostsEnabledEventsOnly() throws Exception {
        // The receiver is opened with port 0, and the port it reports goes into the webhook URL.
        try (WebhookReceiver receiver = new WebhookReceiver(0)) {
            start("heart-type", "virtual", "discord-webhook.enabled", true, "discord-webhook.events.kill", false,
                    "discord-webhook.url", "http://127.0.0.1:" + receiver.getPort() + "/hook");
            run("join Steve", "join Alex", "kill Steve Alex", "/ls admin set Steve 1", "kill Steve Alex",
                    "as Alex /revive Steve", "wait 20");
            String got = String.join("\n", receiver.getReceived());
            // Exactly four posts are expected from the two kills and the revive, and the received
            // bodies serve as the failure message.
            assertEquals(4, receiver.getReceived().size(), got);
            // 16733525 is what sendEvent makes of "#FF5555".
            assertTrue(got.contains("{\"embeds\":[{\"title\":\"Player Killed\",\"description\":\"Steve was killed by Alex. Hearts remaining: 9\",\"color\":16733525}]}"));
            assertTrue(got.contains("\"title\":\"Player Eliminated\",\"description\":\"Steve has been eliminated from the server!\",\"color\":16711680"));
            assertTrue(got.contains("\"title\":\"Player Revived\",\"description\":\"Steve was revived by Alex.\""));

            configure("discord-webhook.enabled", false);
            run("/ls admin reload", "kill Alex Steve", "wait 20");
            // With the webhook disabled and the config reloaded, a further kill adds no post.
            assertEquals(4, receiver.getReceived().size());
        }
    }

    @Test
    void placeholdersWithAndWithoutPlaceholderApi() throws Exception {
        start();
        run("join Steve", "/ls admin setmax Steve 15");
        assertTrue(run("papi Steve %xlifesteal_hearts%/%xlifesteal_max%").contains("[papi] 10/15"));
        // Restarting without PlaceholderAPI logs that placeholders are unavailable, while /hearts
        // still reports the stored max of 15.
        assertTrue(restart(false).contains("PlaceholderAPI not found. Placeholders will not be available."));
        assertTrue(run("join Steve", "as Steve /hearts").contains("You have 10 of 15 hearts."));
    }

    @Test
    void autoSaveStoresChangesWithinTheInterval() throws Exception {
        start("storage.type", "redis", "storage.port", 6379, "misc.auto-save-interval", 1);
        run("/ls admin wipe", "/ls admin confirmwipe", "join Steve", "as Steve /withdraw 3");
        // The key is the name-based UUID that an offline-mode server gives Steve.
        String id = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
        try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
            assertNull(redis.hget("xlifesteal:players", id));
            // Nothing is stored right after the withdraw; within 1220 ticks, which is 61 seconds,
            // auto-save writes a row holding 7, Steve's 10 hearts minus 3.
            run("wait 1220");
            assertEquals("Steve;7;-1;false;-1", redis.hget("xlifesteal:players", id));
        }
    }

    @Test
    void recipeFollowsConfigAndInvalidOnesAreNotRegistered() throws Exception {
        String enable = start("recipe.shape", List.of("AB", "BA", "AB"),
                "recipe.ingredients", Map.of("A", "DIAMOND", "B", List.of("IRON_INGOT", "NOPE", "GOLD_INGOT")));
        // The unknown NOPE is warned about and skipped, which leaves IRON_INGOT and GOLD_INGOT as
        // the choices for B.
        assertTrue(enable.contains("WARNING: Invalid recipe ingredient material: NOPE"));
        assertTrue(run("recipes").contains("[recipes] xlifestealcore:heart_recipe AB/BA/AB A=DIAMOND B=IRON_INGOT|GOLD_INGOT -> 1 x PLAYER_HEAD"));

        configure("recipe.shape", List.of("AB", "BA"));
        String out = run("/ls admin reload", "/ls admin recipe disable", "/ls admin recipe enable", "recipes");
        // A two-row shape is rejected at reload, so even recipe enable registers nothing.
        assertTrue(out.contains("WARNING: Invalid recipe shape in config.yml! Must have exactly 3 rows.") && !out.contains("[recipes]"));

        configure("recipe.shape", List.of("AB", "BA", "AB"), "recipe.ingredients.A", "NOPE");
        out = run("/ls admin reload", "/ls admin recipe enable", "recipes");
        // An ingredient with no valid material also leaves the recipe unregistered.
        assertTrue(out.contains("WARNING: No valid materials for recipe ingredient: A") && !out.contains("[recipes]"));
    }
}

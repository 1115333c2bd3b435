/*
 * Runs one full cycle. Enable must create the config and messages files, connect H2, and register
 * the placeholder expansion and the recipe. Disable must log the save and remove the recipe. A
 * restart must then find Steve's 8 hearts, which are 10 minus the 2 he withdrew.
 */
package org.zennora.xlifestealcore;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.NamespacedKey;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void enableSetsEverythingUpAndDisableSavesAndRemovesTheRecipe() throws Exception {
        String enable = start();
        assertTrue(Files.exists(DATA.resolve("config.yml")) && Files.exists(DATA.resolve("messages.yml")));
        assertTrue(enable.contains("Successfully connected to h2 database.") && Files.exists(DATA.resolve("xlifesteal.mv.db")));
        assertTrue(enable.contains("PlaceholderAPI expansion registered successfully."));
        // /hearts needs a player, so the console is refused.
        assertTrue(run("/hearts").contains("[console] This command can only be used by players."));
        assertTrue(run("join Steve", "as Steve /withdraw 2").contains("[Steve action bar] Withdrew 2 heart(s)."));
        NamespacedKey key = XLifestealCore.getInstance().getRecipeKey();
        assertNotNull(server.getRecipe(key));

        // stop returns the disable log lines, which are joined here so one contains check covers
        // them all.
        String disable = String.join("\n", server.stop());
        assertTrue(disable.contains("All player data saved successfully."));
        assertNull(server.getRecipe(key));
        server = null;
        restart(true);
        assertTrue(hearts("Steve").contains("Steve: 8/30 hearts, banned: No"));
    }
}

/*
 * Drives the admin subcommands of /ls through a scripted server and checks the chat, inventory and
 * heart lines it prints, along with values written back to config.yml. Each test calls start() and
 * then feeds script lines to run() in order, so each later check depends on the state that earlier
 * lines left.
 */
package org.zennora.xlifestealcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AdminCommandsTest extends ServerTest {

    @Test
    void heartChangesOnlineAndOffline() throws Exception {
        start();
        run("join Steve", "join Alex", "op Alex");
        // 5 hearts show as 10.0 maximum health, two health points per heart.
        assertTrue(run("as Alex /ls admin set Steve 5").contains("[Alex] LIFESTEAL » Set Steve's hearts to 5."));
        assertTrue(run("inv Steve").contains("health 10.0 / 10.0"));
        // Adding 100 stops at the cap of 30, and removing 100 stops at 0.
        run("/ls admin add Steve 100");
        assertTrue(hearts("Steve").contains("30/30"));
        run("/ls admin remove Steve 100");
        assertTrue(hearts("Steve").contains("0/30"));
        // setmax lowers Steve's own cap to 12, so adding 20 ends at 12; reset then restores both
        // 10 hearts and the cap of 30.
        run("/ls admin setmax Steve 12", "/ls admin add Steve 20");
        assertTrue(hearts("Steve").contains("12/12"));
        run("/ls admin reset Steve");
        assertTrue(hearts("Steve").contains("10/30"));
        // The set is issued while Steve is offline, and the value must still be there after he
        // joins again.
        run("quit Steve", "wait 10", "/ls admin set Steve 4", "wait 10");
        assertTrue(run("join Steve", "as Steve /hearts").contains("You have 4 of 30 hearts."));
    }

    @Test
    void giveBanAndUnban() throws Exception {
        start();
        run("join Steve");
        // Giving items leaves health at 20.0 and puts all 3 in one stack in slot 0.
        assertTrue(run("/ls admin give Steve 3", "inv Steve").contains("[console] Gave 3 heart items to Steve.\n[Steve inv] health 20.0 / 20.0\n[Steve inv] slot 0: 3 x PLAYER_HEAD"));
        assertTrue(run("/ls admin ban Steve").contains("[Steve] kicked: ELIMINATED!"));
        assertTrue(run("join Steve").contains("kicked"));
        // After the unban and a rejoin, Steve is expected at 2.0 of 20.0 health.
        assertTrue(run("/ls admin unban Steve", "join Steve", "inv Steve").contains("health 2.0 / 20.0"));
    }

    @Test
    void settingsAreSavedIntoConfig() throws Exception {
        start();
        // 150 is stored as 100, so the drop chance is held at no more than 100; VIRTUAL and
        // diamond are stored as virtual and DIAMOND.
        run("/ls admin setcap 40", "/ls admin setdropchance 150", "/ls admin revivecost 3", "/ls admin hearttype VIRTUAL");
        assertTrue(run("/ls admin heartitem diamond", "recipes").contains("-> 1 x DIAMOND \"❤ Lifesteal Heart\""));
        assertEquals(40, config("heart-settings.max-heart-cap"));
        assertEquals(100, config("balancing.drop-chance"));
        assertEquals(3, config("elimination.revive-cost"));
        assertEquals("virtual", config("heart-type"));
        assertEquals("DIAMOND", config("heart-item.material"));
    }

    @Test
    void recipeDisableAndEnable() throws Exception {
        start();
        // Because assertEquals compares the whole output, it proves that recipes lists nothing
        // while the recipe is disabled.
        assertEquals("[console] Heart recipe disabled.\n", run("/ls admin recipe disable", "recipes"));
        assertEquals(false, config("recipe.enabled"));
        assertTrue(run("/ls admin recipe enable", "recipes").contains("[recipes] xlifestealcore:heart_recipe DGD/GTG/DGD"));
    }

    @Test
    void wipeNeedsConfirmationWithin600Ticks() throws Exception {
        start();
        run("join Steve", "/ls admin set Steve 3");
        assertTrue(run("/ls admin confirmwipe").contains("[console] Usage: No pending wipe. Use /ls admin wipe first."));
        // After 600 ticks, which is 30 seconds, the pending wipe has lapsed, so the confirm that
        // follows is refused.
        run("/ls admin wipe", "wait 600");
        assertTrue(run("/ls admin confirmwipe").contains("No pending wipe."));
        assertTrue(run("/ls admin wipe", "/ls admin confirmwipe").contains("[console] All player data was wiped."));
        // The wipe resets Steve's stored hearts to 10/30, while his current health stays 6.0, from
        // the 3 hearts he had, under a new maximum of 20.0.
        assertTrue(run("inv Steve").contains("health 6.0 / 20.0") && hearts("Steve").contains("10/30"));
    }

    @Test
    void reviveallAndGiveall() throws Exception {
        start();
        run("join Steve", "join Alex", "join Ann", "/ls admin ban Steve", "/ls admin ban Alex", "/ls admin set Ann 29");
        // Only the two banned players count as revived; Ann is not counted.
        assertTrue(run("/ls admin reviveall").contains("[console] (2 players revived)"));
        assertTrue(hearts("Steve").contains("10/30 hearts, banned: No"));
        run("/ls admin giveall 5");
        // giveall 5 takes Alex from 10 to 15 and Ann from 29 to 30, clipped at the cap.
        assertTrue(hearts("Alex").contains("15/30") && hearts("Ann").contains("30/30"));
    }

    @Test
    void reloadTakesEditsToConfigAndMessages() throws Exception {
        start();
        // messages.yml is replaced with just two keys; the reload must pick up both, and {hearts}
        // is later filled with 10.
        Files.writeString(DATA.resolve("messages.yml"), "admin-reload: 'Reloaded!'\nheart-status: '{hearts} hearts'\n");
        configure("misc.use-prefix", false);
        assertTrue(run("/ls admin reload").contains("[console] Reloaded!"));
        assertTrue(run("join Steve", "as Steve /hearts").contains("[Steve] 10 hearts"));
        assertTrue(hearts("Nobody").contains("[console] Player Nobody was not found."));
    }

    @Test
    void helpAndPermission() throws Exception {
        start();
        run("join Steve", "join Alex", "op Alex");
        assertTrue(run("/ls admin").contains("[console] /ls admin heartitem <material>"));
        assertTrue(run("as Alex /ls admin help").contains("[Alex] /ls admin heartitem <material>"));
        // A non-op is refused, and Steve's hearts stay at 10/30.
        assertTrue(run("as Steve /ls admin set Steve 30").contains("[Steve] LIFESTEAL » You do not have permission to do that."));
        assertTrue(hearts("Steve").contains("10/30"));
    }

    @Test
    void errorPaths() throws Exception {
        start();
        run("join Alex", "op Alex");
        assertTrue(run("/ls admin set Steve").contains("[console] Usage: /ls admin set <player> <amount>"));
        // Player replies carry the "LIFESTEAL »" prefix, and console replies do not.
        assertTrue(run("as Alex /ls admin give").contains("[Alex] LIFESTEAL » Usage: /ls admin give <player> <amount>"));
        assertTrue(run("/ls admin add Alex lots").contains("[console] Invalid number: lots"));
        assertTrue(run("as Alex /ls admin setcap lots").contains("[Alex] LIFESTEAL » That is not a valid number."));
        assertTrue(run("/ls admin checkhearts Nobody").contains("[console] Player Nobody was not found."));
        assertTrue(run("/ls admin heartitem NOPE").contains("[console] Unknown material: NOPE"));
        assertTrue(run("/ls admin hearttype magic").contains("[console] Usage: /ls admin hearttype <physical|virtual>"));
        assertTrue(run("/ls admin frobnicate").contains("[console] Usage: Unknown subcommand: frobnicate. Use /ls admin help"));
        // A negative amount must not produce a Set reply.
        assertFalse(run("/ls admin set Alex -3").contains("Set"));
    }
}

/*
 * Covers the commands plain players use, namely /hearts, /withdraw, /revive, /ls help, top and
 * recipe, plus tab completion, each checked through the lines the scripted server prints. Plain
 * players, operators and the console are compared wherever their replies differ.
 */
package org.zennora.xlifestealcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlayerCommandsTest extends ServerTest {

    @Test
    void heartsShowsStatusAndActionBar() throws Exception {
        start();
        String out = run("join Steve", "as Steve /hearts");
        assertTrue(out.contains("[Steve] LIFESTEAL » You have 10 of 30 hearts."));
        // The status goes to chat with the prefix, and to the action bar as current over max.
        assertTrue(out.contains("[Steve action bar] ❤ 10 / 30"));
    }

    @Test
    void withdrawTurnsHeartsIntoItemsAndDropsWhatDoesNotFit() throws Exception {
        start();
        run("join Steve", "as Steve /withdraw 3");
        String inventory = run("inv Steve");
        // Withdrawing 3 of 10 hearts leaves 7, shown as 14.0 of 14.0 health.
        assertTrue(inventory.contains("health 14.0 / 14.0") && inventory.contains("slot 0: 3 x PLAYER_HEAD \"❤ Lifesteal Heart\""));
        // 2301 more items plus the 3 already held make 2304, which is 36 slots of 64, so the
        // inventory is full and the next withdrawn item drops into the world.
        run("/ls admin give Steve 2301");
        assertTrue(run("as Steve /withdraw 1").contains("[world] dropped 1 x PLAYER_HEAD"));
    }

    @Test
    void withdrawRefusesBadAmountsAndTooFewHearts() throws Exception {
        start();
        run("join Steve");
        assertTrue(run("as Steve /withdraw").contains("Usage: /withdraw <amount>"));
        for (String amount : new String[] {"abc", "0", "65"}) {
            // abc is not a number, and 0 and 65 fall outside 1 to 64.
            assertTrue(run("as Steve /withdraw " + amount).contains("Enter a whole number of hearts from 1 to 64."));
        }
        // Withdrawing all 10 would break the 1-heart minimum, so nothing changes.
        assertTrue(run("as Steve /withdraw 10").contains("You must keep at least 1 hearts."));
        assertTrue(hearts("Steve").contains("10/30"));
    }

    @Test
    void reviveUnbansForItsCost() throws Exception {
        start();
        run("join Alex", "join Steve", "/ls admin ban Steve");
        String out = run("as Alex /revive Steve");
        assertTrue(out.contains("[Alex] LIFESTEAL » You revived Steve for 5 hearts."));
        // The revive costs Alex 5 hearts, from 10 down to 5, and brings Steve back with 1 heart,
        // shown as 2.0 of 2.0 health.
        assertTrue(hearts("Alex").contains("5/30") && hearts("Steve").contains("Steve: 1/30 hearts, banned: No"));
        assertTrue(run("join Steve", "inv Steve").contains("health 2.0 / 2.0"));
    }

    @Test
    void reviveRefusesUnknownNotBannedAndTooPoor() throws Exception {
        start();
        run("join Alex", "join Steve");
        assertTrue(run("as Alex /revive Nobody").contains("Player Nobody was not found."));
        assertTrue(run("as Alex /revive Steve").contains("That player is not eliminated."));
        run("/ls admin ban Steve", "/ls admin set Alex 5");
        // With exactly 5 hearts Alex cannot pay 5 and keep any, so Steve stays banned.
        assertTrue(run("as Alex /revive Steve").contains("A revive costs 5 hearts, and you cannot spare them."));
        assertTrue(hearts("Steve").contains("banned: Yes"));
    }

    @Test
    void helpForPlayersOperatorsAndConsole() throws Exception {
        start();
        run("join Steve", "join Alex", "op Alex");
        String player = run("as Steve /ls");
        assertTrue(player.contains("[Steve] /withdraw <amount> - Withdraw hearts as items"));
        // A plain player's help leaves out the admin line that operators see.
        assertFalse(player.contains("/ls admin"));
        assertTrue(run("as Alex /ls help").contains("[Alex] /ls admin - Admin commands"));
        assertTrue(run("/lifesteal help").contains("[console] /withdraw <amount> - Withdraw hearts"));
    }

    @Test
    void topListsPlayersByHearts() throws Exception {
        start();
        run("join Steve", "join Alex", "/ls admin set Alex 12");
        String out = run("as Steve /ls top");
        // Alex with 12 hearts must be listed above Steve with 10.
        assertTrue(out.indexOf("#1 Alex - 12 ❤") < out.indexOf("#2 Steve - 10 ❤") && out.contains("Heart Leaderboard"));
        assertTrue(run("/ls top").contains("[console] This command can only be used by players."));
    }

    @Test
    void recipeShowsShapeAndLegendUnlessDisabled() throws Exception {
        start();
        run("join Steve");
        String out = run("as Steve /ls recipe");
        assertTrue(out.contains("[Steve]   D G D") && out.contains("[Steve]   G T G"));
        assertTrue(out.contains("[Steve] G = GOLD_BLOCK / EMERALD_BLOCK"));
        run("/ls admin recipe disable");
        // Once the recipe is disabled, the reply is this one line and no grid.
        assertEquals("[Steve] LIFESTEAL » Heart crafting is disabled.\n", run("as Steve /ls recipe"));
    }

    @Test
    void tabCompletion() throws Exception {
        start();
        run("join Steve", "join Alex", "op Alex");
        assertTrue(run("tab Steve /ls ").contains("[tab] help, recipe, top\n"));
        assertTrue(run("tab Alex /lifesteal ").contains("[tab] admin, help, recipe, top\n"));
        // Without permission, admin subcommands complete to nothing.
        assertTrue(run("tab Steve /ls admin s").contains("[tab] \n"));
        assertTrue(run("tab Alex /ls admin se").contains("[tab] set, setcap, setdropchance, setmax\n"));
        assertTrue(run("tab Alex /ls admin give S").contains("[tab] Steve\n"));
        // Materials match by prefix regardless of case.
        assertTrue(run("tab console /ls admin heartitem dia").contains("[tab] DIAMOND, DIAMOND_BLOCK\n"));
        // Amount suggestions come in string order, which puts 10 before 2.
        assertTrue(run("tab Steve /withdraw ").contains("[tab] 1, 10, 2, 3, 5\n"));
        // Online player names are offered for /revive.
        assertTrue(run("tab Steve /revive ").contains("[tab] Alex, Steve\n"));
    }
}

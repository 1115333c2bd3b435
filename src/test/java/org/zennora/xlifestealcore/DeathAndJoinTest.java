/*
 * Scripts kills, natural deaths, heart-item use, joins from given addresses, and quit-and-rejoin
 * cycles, checking chat, action-bar, kick and inventory output along with stored hearts and bans.
 * Settings passed to start() or configure() choose the heart type, drop chance, minimum hearts,
 * ban length, blacklisted worlds and per-IP rules for each test.
 */
package org.zennora.xlifestealcore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class DeathAndJoinTest extends ServerTest {

    @Test
    void virtualKillMovesHeartsUpToTheCap() throws Exception {
        // In virtual mode one heart moves straight from victim to killer, so Steve drops to 9 and
        // Alex rises to 11.
        start("heart-type", "virtual");
        run("join Steve", "join Alex");
        String out = run("kill Steve Alex");
        assertTrue(out.contains("[Steve action bar] -1 ❤ killed by Alex (9 left)"));
        assertTrue(out.contains("[Alex action bar] +1 ❤ from Steve (11 now)"));
        // 11 hearts give a 22.0 maximum, while current health stays at 20.0.
        assertTrue(run("inv Alex").contains("health 20.0 / 22.0"));
        run("/ls admin setmax Alex 11");
        // With Alex held at 11 the heart is refused for him, but Steve still loses one, going from
        // 9 to 8.
        assertTrue(run("kill Steve Alex").contains("[Alex] LIFESTEAL » You have reached your maximum hearts."));
        assertTrue(hearts("Alex").contains("11/11") && hearts("Steve").contains("8/30"));
    }

    @Test
    void physicalKillGivesHeartItemsByDropChance() throws Exception {
        start("balancing.drop-chance", 0);
        run("join Steve", "join Alex");
        assertFalse(run("kill Steve Alex", "inv Alex").contains("PLAYER_HEAD"));
        run("/ls admin setdropchance 100");
        String out = run("kill Steve Alex", "inv Alex");
        assertTrue(out.contains("[Alex] LIFESTEAL » You took a heart from Steve!") && out.contains("slot 0: 1 x PLAYER_HEAD"));
        // In physical mode the killer gets an item instead of a heart, so Alex stays at 10 while
        // Steve loses one heart per kill, going from 10 to 8.
        assertTrue(hearts("Alex").contains("10/30") && hearts("Steve").contains("8/30"));
    }

    @Test
    void killAtTheMinimumGivesNothing() throws Exception {
        start("heart-type", "virtual", "heart-settings.min-hearts", 1, "elimination.ban-duration-hours", 0);
        run("join Steve", "join Alex", "/ls admin set Steve 1");
        String out = run("kill Steve Alex");
        // Killing a player already at the 1-heart minimum gives Alex nothing, and a ban length of
        // 0 hours eliminates Steve without kicking or banning him.
        assertFalse(out.contains("[Alex"));
        assertTrue(out.contains("[broadcast] Steve has been eliminated!") && !out.contains("kicked"));
        assertTrue(hearts("Alex").contains("10/30") && hearts("Steve").contains("1/30 hearts, banned: No"));
    }

    @Test
    void naturalDeathCostsHeartsOnlyWithThePenalty() throws Exception {
        start();
        run("join Steve");
        assertFalse(run("die Steve").contains("❤"));
        configure("balancing.natural-death-penalty", true, "balancing.natural-death-hearts-lost", 2);
        run("/ls admin reload");
        // A natural death costs hearts only once the penalty is on: 10 minus 2 leaves 8.
        assertTrue(run("die Steve").contains("[Steve action bar] -2 ❤ (8 left)"));
    }

    @Test
    void eliminationBansKicksAndBroadcasts() throws Exception {
        start("elimination.ban-duration-hours", 24);
        run("join Steve", "join Alex", "/ls admin set Steve 1");
        String out = run("kill Steve Alex");
        assertTrue(out.contains("[Steve] LIFESTEAL » You have been eliminated!") && out.contains("[broadcast] Steve has been eliminated!"));
        assertTrue(out.contains("[Steve] kicked: ELIMINATED!") && hearts("Steve").contains("banned: Yes"));
        // The ban also refuses the next join with the same kick message.
        assertTrue(run("join Steve").contains("[Steve] kicked: ELIMINATED!"));
    }

    @Test
    void deathtimePermissionSetsTheBanInSecondsAndAnExpiredBanClearsItself() throws Exception {
        start();
        // xlifesteal.deathtime.1 sets a 1-second ban, so waiting 30 ticks, which is 1.5 seconds,
        // lets it expire.
        run("join Steve", "join Alex", "perm Steve xlifesteal.deathtime.1", "/ls admin set Steve 1");
        assertTrue(run("kill Steve Alex").contains("[Steve] kicked: ELIMINATED!"));
        assertTrue(hearts("Steve").contains("banned: Yes"));
        run("wait 30");
        assertTrue(hearts("Steve").contains("banned: No"));
        assertTrue(run("join Steve").contains("[Steve] joined the game\n"));
    }

    @Test
    void blacklistedWorldChangesNothing() throws Exception {
        start("heart-settings.blacklisted-worlds", List.of("arena"), "balancing.natural-death-penalty", true);
        // Both players join in the blacklisted world arena; withdrawing still works and takes Alex
        // to 9, but kills, deaths and item use change no hearts.
        run("join Steve 127.0.0.5 arena", "join Alex 127.0.0.6 arena", "as Alex /withdraw 1");
        assertFalse(run("kill Steve Alex", "die Steve", "use Alex").contains("❤"));
        assertTrue(hearts("Steve").contains("10/30") && hearts("Alex").contains("9/30"));
    }

    @Test
    void heartItemIsConsumedUpToTheCap() throws Exception {
        start();
        run("join Steve", "as Steve /withdraw 2");
        String out = run("use Steve", "inv Steve");
        // Using one of the two withdrawn items takes Steve from 8 to 9 hearts; maximum health
        // rises to 18.0, while current health stays at 16.0.
        assertTrue(out.contains("[Steve] LIFESTEAL » You gained 1 heart(s)! You now have 9.") && out.contains("[Steve effect] TOTEM_RESURRECT"));
        assertTrue(out.contains("slot 0: 1 x PLAYER_HEAD") && out.contains("health 16.0 / 18.0"));
        run("/ls admin setmax Steve 9");
        // At his cap of 9 the item is refused and stays in the stack.
        assertTrue(run("use Steve", "inv Steve").contains("You have reached your maximum hearts.\n[Steve inv] health 16.0 / 18.0\n[Steve inv] slot 0: 1 x"));
    }

    @Test
    void accountLimitPerIp() throws Exception {
        start();
        run("join Steve 127.0.0.5", "join Ann 127.0.0.1");
        // With these settings each address allows one account, localhost included, until the
        // bypass permission or bypass-localhost is set.
        assertTrue(run("join Alex 127.0.0.5").contains("[Alex] refused: ACCESS DENIED! Exceeded the maximum number of accounts per IP."));
        assertTrue(run("join Bob 127.0.0.1").contains("[Bob] refused"));
        run("perm Alex xlifesteal.bypass.alts");
        assertTrue(run("join Alex 127.0.0.5").contains("[Alex] joined the game"));
        configure("security.bypass-localhost", true);
        run("/ls admin reload");
        assertTrue(run("join Bob 127.0.0.1").contains("[Bob] joined the game"));
    }

    @Test
    void quitSavesAndJoinLoadsTheStoredProfile() throws Exception {
        start();
        run("join Steve", "/ls admin set Steve 5", "as Steve /withdraw 2", "quit Steve", "wait 10");
        // Withdrawing 2 from 5 leaves 3, and that value survives a quit and rejoin.
        assertTrue(run("join Steve", "as Steve /hearts").contains("You have 3 of 30 hearts."));
        run("/ls admin unban Steve", "quit Steve", "wait 10");
        assertTrue(run("join Steve", "inv Steve").contains("health 2.0 / 20.0"));
    }
}

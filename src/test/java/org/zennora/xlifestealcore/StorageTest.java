package org.zennora.xlifestealcore;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Against the servers that .ci/services starts on 127.0.0.1.
 */
class StorageTest extends ServerTest {

    @ParameterizedTest
    @CsvSource({"h2, 0, ''", "mysql, 3306, xlifesteal", "postgresql, 5432, xlifesteal", "redis, 6379, ''"})
    void profileSurvivesRestartAndConfirmwipeEmptiesTheStore(String type, int port, String password) throws Exception {
        start("storage.type", type, "storage.port", port, "storage.username", "xlifesteal", "storage.password", password);
        // Each run wipes and confirms first, because the database servers keep their rows when
        // start clears the plugins folder.
        run("/ls admin wipe", "/ls admin confirmwipe", "join Steve", "/ls admin set Steve 7", "/ls admin setmax Steve 12");
        assertTrue(run("/ls admin ban Steve", "wait 10").contains("[Steve] kicked: ELIMINATED!"));

        // A restart drops what the plug-in holds in memory, so the checks that follow read what
        // the store kept.
        restart(true);
        assertTrue(hearts("Steve").contains("Steve: 7/12 hearts, banned: Yes"));
        assertTrue(run("join Steve").contains("[Steve] kicked: ELIMINATED!"));
        run("/ls admin wipe", "/ls admin confirmwipe");

        restart(true);
        assertTrue(hearts("Steve").contains("Player Steve was not found."));
    }

    @Test
    void rejoinWhileTheQuitSaveWaitsKeepsTheCachedProfile() throws Exception {
        start("storage.type", "mysql", "storage.port", 3306, "storage.username", "xlifesteal", "storage.password", "xlifesteal");
        run("/ls admin wipe", "/ls admin confirmwipe", "join Steve", "quit Steve", "wait 10", "join Steve");
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/xlifesteal", "xlifesteal", "xlifesteal")) {
            // Writes wait for the lock, reads go on: the stored row stays at 10 hearts.
            db.createStatement().execute("LOCK TABLES xlifesteal_players READ");
            // The test expects the quit's save to block on the lock, so 5 hearts can only come
            // from the cached profile.
            run("/ls admin set Steve 5", "quit Steve", "join Steve");
            assertTrue(run("as Steve /hearts").contains("You have 5 of 30 hearts."));
        }
    }

    @Test
    void unreachableStoreRefusesLogin() throws Exception {
        start("storage.type", "redis", "storage.port", 1);
        assertTrue(run("join Steve").contains("[Steve] refused: Database error. Please try again later."));
    }
}

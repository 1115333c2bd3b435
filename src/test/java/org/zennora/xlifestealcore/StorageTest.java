package org.zennora.xlifestealcore;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
        run("/ls admin wipe", "/ls admin confirmwipe", "join Steve", "/ls admin set Steve 7", "/ls admin setmax Steve 12");
        assertTrue(run("/ls admin ban Steve", "wait 10").contains("[Steve] kicked: ELIMINATED!"));

        restart(true);
        assertTrue(hearts("Steve").contains("Steve: 7/12 hearts, banned: Yes"));
        assertTrue(run("join Steve").contains("[Steve] kicked: ELIMINATED!"));
        run("/ls admin wipe", "/ls admin confirmwipe");

        restart(true);
        assertTrue(hearts("Steve").contains("Player Steve was not found."));
    }

    @Test
    void unreachableStoreRefusesLogin() throws Exception {
        start("storage.type", "redis", "storage.port", 1);
        assertTrue(run("join Steve").contains("[Steve] refused: Database error. Please try again later."));
    }
}

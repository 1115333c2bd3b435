/*
 * Persistence contract that DataManager drives: connect, bulk load into the cache, per-player
 * reads for logins, single and bulk saves, wipe and close. Every method except close may throw,
 * and callers catch and log.
 */
package org.zennora.xlifestealcore.storage;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.zennora.xlifestealcore.model.PlayerProfile;

public interface DataStorage {
    void connect() throws Exception;

    void loadAll(Map<UUID, PlayerProfile> profiles, int defaultHearts) throws Exception;

    /**
     * Callers treat null as meaning no stored profile.
     */
    PlayerProfile loadProfile(UUID uuid) throws Exception;

    void saveProfile(PlayerProfile profile) throws Exception;

    void saveAll(Collection<PlayerProfile> profiles) throws Exception;

    void wipeAll() throws Exception;

    void close();
}

/*
 * Owns the UUID-keyed cache of player profiles, a set of known player names, and the storage
 * backend chosen from config. load connects to storage and fills the cache with every stored
 * profile; on failure it logs the error, and the cache keeps whatever was loaded before the
 * failure. Lookups, the leaderboard and name lists are served only from the cache, while saves go
 * to storage either on the calling thread or as an async task. Storage calls are skipped while
 * storage is still null, that is, before load.
 */
package org.zennora.xlifestealcore.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.model.PlayerProfile;
import org.zennora.xlifestealcore.util.SchedulerUtil;

public class DataManager {

    private final XLifestealCore plugin;
    /**
     * Concurrent because the async pre-login handler and async tasks reach the cache from threads
     * other than the main one.
     */
    private final Map<UUID, PlayerProfile> profiles = new ConcurrentHashMap<>();
    /**
     * Names are added but never dropped by removeProfile, and a rename adds the new name without
     * removing the old one; only wipeAll clears the set.
     */
    private final Set<String> nameCache = Collections.synchronizedSet(new HashSet<>());

    private DataStorage storage;

    public DataManager(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    public void load() {
        String type = plugin.getConfigManager().getStorageType();

        if (type.equalsIgnoreCase("redis")) {
            storage = new RedisStorage(plugin);
        } else {
            storage = new SQLStorage(plugin, type);
        }

        try {
            storage.connect();
            plugin.getLogger().info("Successfully connected to " + type + " database.");

            // loadAll fills the cache map in place, using the default heart count passed here.
            storage.loadAll(profiles, plugin.getConfigManager().getDefaultHearts());
            for (PlayerProfile p : profiles.values()) {
                nameCache.add(p.getName());
            }

            // The 10000-profile threshold only logs warnings; loading continues regardless.
            if (profiles.size() > 10000) {
                plugin.getLogger().warning("!!! LARGE DATABASE DETECTED (" + profiles.size() + " profiles) !!!");
                plugin.getLogger().warning("Large synchronous loads on startup can cause server timeouts.");
                plugin.getLogger().warning("Consider pruning inactive players if startup lag becomes an issue.");
            }

            plugin.getLogger().info("Loaded " + profiles.size() + " player profiles.");
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to connect to database!", e);
        }
    }

    public PlayerProfile getOrCreateProfile(UUID uuid, String name) {
        // computeIfAbsent is atomic per key on ConcurrentHashMap, so racing callers get the same
        // instance. The name is recorded only when a profile is created, and an existing profile's
        // name is left unchanged.
        return profiles.computeIfAbsent(uuid, key -> {
            PlayerProfile profile = new PlayerProfile(uuid, name, plugin.getConfigManager().getDefaultHearts());
            nameCache.add(name);
            return profile;
        });
    }

    public PlayerProfile getProfile(UUID uuid) {
        return profiles.get(uuid);
    }

    /**
     * Linear, case-insensitive scan returning the first match in map order, or null when none
     * matches.
     */
    public PlayerProfile getProfileByName(String name) {
        for (PlayerProfile profile : profiles.values()) {
            if (profile.getName().equalsIgnoreCase(name)) {
                return profile;
            }
        }
        return null;
    }

    public void saveAllAsync() {
        if (storage == null)
            return;
        // The list is snapshotted on the calling thread, so profiles added afterwards are not in
        // this save. The entries are the live profile objects, not copies.
        List<PlayerProfile> toSave = new ArrayList<>(profiles.values());
        SchedulerUtil.runAsync(plugin, () -> {
            try {
                storage.saveAll(toSave);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to async save profiles to database!", e);
            }
        });
    }

    public void saveAll() {
        if (storage == null)
            return;
        try {
            // Blocks the calling thread and passes the live values view rather than a snapshot.
            storage.saveAll(profiles.values());
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save profiles to database!", e);
        }
    }

    /**
     * The live profile is saved, so any changes made before the task runs are included.
     */
    public void saveProfileAsync(PlayerProfile profile) {
        if (storage == null)
            return;
        SchedulerUtil.runAsync(plugin, () -> {
            try {
                storage.saveProfile(profile);
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save profile: " + profile.getName(), e);
            }
        });
    }

    /**
     * Sorted by hearts in descending order, and ties keep map order. A limit larger than the cache
     * returns every profile; a negative limit makes Stream.limit throw.
     */
    public List<PlayerProfile> getTopPlayers(int limit) {
        return profiles.values().stream()
                .sorted(Comparator.comparingInt(PlayerProfile::getHearts).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    public Collection<PlayerProfile> getAllProfiles() {
        // A read-only live view: later cache changes show through it.
        return Collections.unmodifiableCollection(profiles.values());
    }

    /**
     * The cache is emptied before storage is wiped, so it stays empty even if the storage wipe
     * fails, and the warning is logged either way.
     */
    public void wipeAll() {
        profiles.clear();
        nameCache.clear();
        if (storage != null) {
            try {
                storage.wipeAll();
            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to wipe database!", e);
            }
        }
        plugin.getLogger().warning("All player data has been wiped!");
    }

    public void removeProfile(UUID uuid) {
        profiles.remove(uuid);
    }

    public int getProfileCount() {
        return profiles.size();
    }

    public Set<String> getAllPlayerNames() {
        return Collections.unmodifiableSet(nameCache);
    }

    public void close() {
        if (storage != null)
            storage.close();
    }

    public DataStorage getStorage() {
        return storage;
    }

    /**
     * Replaces any profile already cached for that UUID; a null profile is ignored.
     */
    public void cacheProfile(PlayerProfile profile) {
        if (profile != null) {
            profiles.put(profile.getUuid(), profile);
            nameCache.add(profile.getName());
        }
    }
}

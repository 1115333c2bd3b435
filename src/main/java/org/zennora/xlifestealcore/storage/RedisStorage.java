/*
 * Stores player profiles in one Redis hash, xlifesteal:players, keyed by UUID string, with each
 * value holding five fields joined by semicolons: name, hearts, maxHearts, banned and banExpiry.
 * connect must run first, because it builds the pooled client from config and checks it with a
 * ping. Every other method borrows a connection from that pool for a single call and returns it
 * through try-with-resources. saveProfile, saveAll and both parsers share the same field order, so
 * a change to the format must reach all four.
 */
package org.zennora.xlifestealcore.storage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.libs.jedis.Jedis;
import org.zennora.xlifestealcore.libs.jedis.JedisPool;
import org.zennora.xlifestealcore.libs.jedis.JedisPoolConfig;
import org.zennora.xlifestealcore.model.PlayerProfile;

public class RedisStorage implements DataStorage {

    private final XLifestealCore plugin;
    /**
     * Null until connect runs; loadProfile and close check for that, while the other methods
     * assume connect has succeeded.
     */
    private JedisPool pool;

    public RedisStorage(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public void connect() throws Exception {
        ConfigManager config = plugin.getConfigManager();
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        poolConfig.setMaxTotal(10);
        
        String host = config.getStorageHost();
        int port = config.getStoragePort();
        String password = config.getStoragePassword();

        if (password != null && !password.isEmpty()) {
            // The 10000 argument is the connection and socket timeout in milliseconds; a null or
            // empty password selects the constructor without authentication.
            pool = new JedisPool(poolConfig, host, port, 10000, password);
        } else {
            pool = new JedisPool(poolConfig, host, port, 10000);
        }
        
        // Test connection
        try (Jedis jedis = pool.getResource()) {
            // Connections are made on first borrow, so this ping makes an unreachable or rejecting
            // server fail inside connect rather than on the first load or save.
            jedis.ping();
        }
    }

    @Override
    public void loadAll(Map<UUID, PlayerProfile> cache, int defaultHearts) throws Exception {
        try (Jedis jedis = pool.getResource()) {
            Map<String, String> players = jedis.hgetAll("xlifesteal:players");
            for (Map.Entry<String, String> entry : players.entrySet()) {
                UUID uuid = UUID.fromString(entry.getKey());
                String[] data = entry.getValue().split(";");
                // Values with fewer than five fields are skipped and extra fields are ignored;
                // "n;10;20;false;0" gives hearts 10, maxHearts 20, not banned, banExpiry 0. A
                // non-numeric count or malformed UUID key throws and stops the load, leaving
                // earlier entries in cache.
                if (data.length >= 5) {
                    String name = data[0];
                    int hearts = Integer.parseInt(data[1]);
                    int maxHearts = Integer.parseInt(data[2]);
                    // parseBoolean gives true only for "true" in any letter case; any other text
                    // reads as false.
                    boolean banned = Boolean.parseBoolean(data[3]);
                    long banExpiry = Long.parseLong(data[4]);
                    
                    PlayerProfile profile = new PlayerProfile(uuid, name, hearts, maxHearts, banned, banExpiry);
                    cache.put(uuid, profile);
                }
            }
        }
    }

    @Override
    public PlayerProfile loadProfile(UUID uuid) throws Exception {
        // Returns null when not connected, when the UUID has no field, or when the value has fewer
        // than five fields; callers cannot tell these cases apart.
        if (pool == null) return null;
        try (Jedis jedis = pool.getResource()) {
            String dataStr = jedis.hget("xlifesteal:players", uuid.toString());
            if (dataStr == null) return null;
            String[] data = dataStr.split(";");
            if (data.length >= 5) {
                String name = data[0];
                int hearts = Integer.parseInt(data[1]);
                int maxHearts = Integer.parseInt(data[2]);
                boolean banned = Boolean.parseBoolean(data[3]);
                long banExpiry = Long.parseLong(data[4]);
                return new PlayerProfile(uuid, name, hearts, maxHearts, banned, banExpiry);
            }
        }
        return null;
    }

    @Override
    public void saveProfile(PlayerProfile profile) throws Exception {
        try (Jedis jedis = pool.getResource()) {
            // Field order must match what the parsers split; hset replaces any earlier value
            // stored for this UUID.
            String data = profile.getName() + ";" + profile.getHearts() + ";" + profile.getMaxHearts() + ";" + profile.isBanned() + ";" + profile.getBanExpiry();
            jedis.hset("xlifesteal:players", profile.getUuid().toString(), data);
        }
    }

    @Override
    public void saveAll(Collection<PlayerProfile> profiles) throws Exception {
        // Returns before borrowing a connection, so an empty collection sends nothing to Redis.
        if (profiles.isEmpty()) return;
        Map<String, String> hash = new HashMap<>();
        for (PlayerProfile profile : profiles) {
            String data = profile.getName() + ";" + profile.getHearts() + ";" + profile.getMaxHearts() + ";" + profile.isBanned() + ";" + profile.getBanExpiry();
            hash.put(profile.getUuid().toString(), data);
        }
        try (Jedis jedis = pool.getResource()) {
            // All profiles go in one command; fields for UUIDs not in the collection are left as
            // they were.
            jedis.hmset("xlifesteal:players", hash);
        }
    }

    @Override
    public void wipeAll() throws Exception {
        try (Jedis jedis = pool.getResource()) {
            // Deletes the whole hash, removing every stored profile at once.
            jedis.del("xlifesteal:players");
        }
    }

    @Override
    public void close() {
        // Skips closing when connect never built a pool or it is already closed, so repeated calls
        // do nothing.
        if (pool != null && !pool.isClosed()) {
            pool.close();
        }
    }
}

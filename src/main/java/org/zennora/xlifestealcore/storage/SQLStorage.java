/*
 * Stores player profiles in one table, xlifesteal_players, through a HikariCP pool backed by H2,
 * MySQL or PostgreSQL, chosen by the type string given at construction. connect must run first: it
 * picks the JDBC URL and driver for that type, builds the pool and creates the table if it is
 * absent. Every later method borrows a pooled connection for one call. Saves are upserts keyed on
 * the uuid primary key, and saveProfile and saveAll each pick the statement text per dialect, so
 * the two must stay in step. An unknown type fails in connect with IllegalArgumentException.
 */
package org.zennora.xlifestealcore.storage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.libs.hikari.HikariConfig;
import org.zennora.xlifestealcore.libs.hikari.HikariDataSource;
import org.zennora.xlifestealcore.model.PlayerProfile;

public class SQLStorage implements DataStorage {

    private final XLifestealCore plugin;
    /**
     * Compared case-insensitively; only "h2", "mysql" and "postgresql" get past connect, and the
     * save methods treat anything other than mysql or postgresql as H2.
     */
    private final String type;
    /**
     * Null until connect succeeds; loadProfile and close check for that.
     */
    private HikariDataSource dataSource;

    public SQLStorage(XLifestealCore plugin, String type) {
        this.plugin = plugin;
        this.type = type;
    }

    @Override
    public void connect() throws Exception {
        ConfigManager config = plugin.getConfigManager();
        HikariConfig hc = new HikariConfig();
        
        String host = config.getStorageHost();
        int port = config.getStoragePort();
        String database = config.getStorageDatabase();
        String user = config.getStorageUsername();
        String pass = config.getStoragePassword();

        if (type.equalsIgnoreCase("h2")) {
            // The path is relative, so the database file sits under plugins/xLifestealCore in the
            // working directory, and database "data" opens ./plugins/xLifestealCore/data.
            // MODE=MySQL makes H2 accept MySQL-style SQL. Host, port, user and password are not
            // applied for H2.
            hc.setJdbcUrl("jdbc:h2:./plugins/xLifestealCore/" + database + ";MODE=MySQL");
            hc.setDriverClassName("org.zennora.xlifestealcore.libs.h2.Driver");
        } else if (type.equalsIgnoreCase("mysql")) {
            // useSSL and autoReconnect are MySQL driver URL options; the three data-source
            // properties turn on the driver's client-side prepared statement cache, holding up to
            // 250 statements of up to 2048 characters each.
            hc.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false&autoReconnect=true");
            hc.setUsername(user);
            hc.setPassword(pass);
            hc.addDataSourceProperty("cachePrepStmts", "true");
            hc.addDataSourceProperty("prepStmtCacheSize", "250");
            hc.addDataSourceProperty("prepStmtCacheSqlLimit", "2048");
        } else if (type.equalsIgnoreCase("postgresql")) {
            hc.setJdbcUrl("jdbc:postgresql://" + host + ":" + port + "/" + database);
            // The host ships no PostgreSQL driver, so the one in this jar is named to be loaded.
            hc.setDriverClassName("org.postgresql.Driver");
            hc.setUsername(user);
            hc.setPassword(pass);
        } else {
            throw new IllegalArgumentException("Unknown SQL type: " + type);
        }

        // Allows up to 10 pooled connections and keeps 2 idle; getConnection gives up after 10000
        // ms.
        hc.setPoolName("xLifestealCorePool");
        hc.setMaximumPoolSize(10);
        hc.setMinimumIdle(2);
        hc.setConnectionTimeout(10000);
        
        // Building the data source opens its first connection, so bad credentials or an
        // unreachable host throw here, before the table step.
        dataSource = new HikariDataSource(hc);

        // Create table
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "CREATE TABLE IF NOT EXISTS xlifesteal_players (" +
                 "uuid VARCHAR(36) PRIMARY KEY, " +
                 "name VARCHAR(16), " +
                 "hearts INT, " +
                 "max_hearts INT, " +
                 "banned BOOLEAN, " +
                 "ban_expiry BIGINT)")) {
            // Runs on every connect; IF NOT EXISTS keeps existing rows and leaves an existing
            // table's columns unchanged. The uuid primary key is what the upserts rely on to find
            // an existing row.
            ps.executeUpdate();
        }
    }

    @Override
    public void loadAll(Map<UUID, PlayerProfile> cache, int defaultHearts) throws Exception {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT * FROM xlifesteal_players");
             ResultSet rs = ps.executeQuery()) {
            
            while (rs.next()) {
                // Each row replaces any cache entry with the same UUID. Per the JDBC getters, a
                // NULL numeric column reads as 0 and a NULL banned reads as false.
                UUID uuid = UUID.fromString(rs.getString("uuid"));
                String name = rs.getString("name");
                int hearts = rs.getInt("hearts");
                int maxHearts = rs.getInt("max_hearts");
                boolean banned = rs.getBoolean("banned");
                long banExpiry = rs.getLong("ban_expiry");
                
                PlayerProfile profile = new PlayerProfile(uuid, name, hearts, maxHearts, banned, banExpiry);
                cache.put(uuid, profile);
            }
        }
    }

    @Override
    public PlayerProfile loadProfile(UUID uuid) throws Exception {
        // Returns null when connect has not run as well as when no row matches the UUID.
        if (dataSource == null) return null;
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT * FROM xlifesteal_players WHERE uuid=?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String name = rs.getString("name");
                    int hearts = rs.getInt("hearts");
                    int maxHearts = rs.getInt("max_hearts");
                    boolean banned = rs.getBoolean("banned");
                    long banExpiry = rs.getLong("ban_expiry");
                    return new PlayerProfile(uuid, name, hearts, maxHearts, banned, banExpiry);
                }
            }
        }
        return null;
    }

    @Override
    public void saveProfile(PlayerProfile profile) throws Exception {
        String sql;
        // Each dialect needs its own upsert syntax. PostgreSQL's ON CONFLICT and MySQL's ON
        // DUPLICATE KEY take the values twice, once for the insert and once for the update.
        if (type.equalsIgnoreCase("postgresql")) {
            sql = "INSERT INTO xlifesteal_players (uuid, name, hearts, max_hearts, banned, ban_expiry) VALUES (?, ?, ?, ?, ?, ?) " +
                  "ON CONFLICT (uuid) DO UPDATE SET name=?, hearts=?, max_hearts=?, banned=?, ban_expiry=?";
        } else if (type.equalsIgnoreCase("mysql")) {
            sql = "INSERT INTO xlifesteal_players (uuid, name, hearts, max_hearts, banned, ban_expiry) VALUES (?, ?, ?, ?, ?, ?) " +
                  "ON DUPLICATE KEY UPDATE name=?, hearts=?, max_hearts=?, banned=?, ban_expiry=?";
        } else {
            // H2's MERGE with KEY (uuid) updates the row whose uuid matches or inserts a new one.
            // With no column list, the six values follow the table's column order from connect.
            sql = "MERGE INTO xlifesteal_players KEY (uuid) VALUES (?, ?, ?, ?, ?, ?)";
        }

        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, profile.getUuid().toString());
            ps.setString(2, profile.getName());
            ps.setInt(3, profile.getHearts());
            ps.setInt(4, profile.getMaxHearts());
            ps.setBoolean(5, profile.isBanned());
            ps.setLong(6, profile.getBanExpiry());
            
            // Parameters 7 to 11 repeat 2 to 6 for the update clause. The MERGE form has only six
            // placeholders, so these are bound for the other two dialects only.
            if (type.equalsIgnoreCase("mysql") || type.equalsIgnoreCase("postgresql")) {
                ps.setString(7, profile.getName());
                ps.setInt(8, profile.getHearts());
                ps.setInt(9, profile.getMaxHearts());
                ps.setBoolean(10, profile.isBanned());
                ps.setLong(11, profile.getBanExpiry());
            }
            ps.executeUpdate();
        }
    }

    @Override
    public void saveAll(Collection<PlayerProfile> profiles) throws Exception {
        if (profiles.isEmpty()) return;
        String sql;
        if (type.equalsIgnoreCase("postgresql")) {
            sql = "INSERT INTO xlifesteal_players (uuid, name, hearts, max_hearts, banned, ban_expiry) VALUES (?, ?, ?, ?, ?, ?) " +
                  "ON CONFLICT (uuid) DO UPDATE SET name=?, hearts=?, max_hearts=?, banned=?, ban_expiry=?";
        } else if (type.equalsIgnoreCase("mysql")) {
            sql = "INSERT INTO xlifesteal_players (uuid, name, hearts, max_hearts, banned, ban_expiry) VALUES (?, ?, ?, ?, ?, ?) " +
                  "ON DUPLICATE KEY UPDATE name=?, hearts=?, max_hearts=?, banned=?, ban_expiry=?";
        } else {
            sql = "MERGE INTO xlifesteal_players KEY (uuid) VALUES (?, ?, ?, ?, ?, ?)";
        }

        try (Connection conn = dataSource.getConnection()) {
            // With auto-commit off, all rows go in one transaction. commit is reached only after
            // executeBatch returns, so if the batch throws, this method commits nothing.
            conn.setAutoCommit(false);
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (PlayerProfile profile : profiles) {
                    ps.setString(1, profile.getUuid().toString());
                    ps.setString(2, profile.getName());
                    ps.setInt(3, profile.getHearts());
                    ps.setInt(4, profile.getMaxHearts());
                    ps.setBoolean(5, profile.isBanned());
                    ps.setLong(6, profile.getBanExpiry());
                    
                    if (type.equalsIgnoreCase("mysql") || type.equalsIgnoreCase("postgresql")) {
                        ps.setString(7, profile.getName());
                        ps.setInt(8, profile.getHearts());
                        ps.setInt(9, profile.getMaxHearts());
                        ps.setBoolean(10, profile.isBanned());
                        ps.setLong(11, profile.getBanExpiry());
                    }
                    // Queues this row's values; the single prepared statement is bound again for
                    // each profile.
                    ps.addBatch();
                }
                ps.executeBatch();
            }
            conn.commit();
        }
    }

    @Override
    public void wipeAll() throws Exception {
        try (Connection conn = dataSource.getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM xlifesteal_players")) {
            // Removes every row but keeps the table, so later saves work without running connect
            // again.
            ps.executeUpdate();
        }
    }

    @Override
    public void close() {
        // Skips closing when connect never built the pool or it is already closed, so repeated
        // calls do nothing.
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
    }
}

/*
 * Mutable in-memory record of one player's lifesteal state: identity, heart count, an optional
 * personal heart cap, ban state and a one-shot revive flag. Heart caps and elimination thresholds
 * come from config and are passed in by callers, not stored. Ban expiry is checked lazily whenever
 * isBanned is read, and an expired ban is cleared at that moment.
 */
package org.zennora.xlifestealcore.model;

import java.util.UUID;

/**
 * Represents a player's saved data in the database.
 */
public class PlayerProfile {

    private final UUID uuid;
    private String name;
    private int hearts;
    private int maxHearts; // -1 = use global max-heart-cap
    private boolean banned;
    private long banExpiry; // -1 = permanent
    /**
     * Set by neither constructor and not printed by toString; the join listener reads it and
     * clears it.
     */
    private boolean justRevived = false;

    /**
     * Used for new players: no personal cap, not banned, and no ban expiry.
     */
    public PlayerProfile(UUID uuid, String name, int defaultHearts) {
        this.uuid = uuid;
        this.name = name;
        this.hearts = defaultHearts;
        this.maxHearts = -1;
        this.banned = false;
        this.banExpiry = -1;
    }

    public PlayerProfile(UUID uuid, String name, int hearts, int maxHearts, boolean banned, long banExpiry) {
        this.uuid = uuid;
        this.name = name;
        this.hearts = hearts;
        this.maxHearts = maxHearts;
        this.banned = banned;
        this.banExpiry = banExpiry;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getHearts() {
        return hearts;
    }

    public void setHearts(int hearts) {
        this.hearts = hearts;
    }

    public int getMaxHearts() {
        return maxHearts;
    }

    public void setMaxHearts(int maxHearts) {
        this.maxHearts = maxHearts;
    }

    /**
     * banExpiry is an epoch-millisecond time. With banExpiry 1000 and the clock at 1500, the ban
     * is cleared and false is returned. An expiry of -1 or 0 keeps a banned profile banned.
     */
    public boolean isBanned() {
        if (!banned)
            return false;
        // Check if ban has expired
        if (banExpiry > 0 && System.currentTimeMillis() >= banExpiry) {
            banned = false;
            banExpiry = -1;
            return false;
        }
        return true;
    }

    /**
     * Setting true keeps whatever expiry is already stored, so a timed ban needs setBanExpiry as
     * well. Clearing the ban also resets the expiry.
     */
    public void setBanned(boolean banned) {
        this.banned = banned;
        if (!banned)
            this.banExpiry = -1;
    }

    public long getBanExpiry() {
        return banExpiry;
    }

    public void setBanExpiry(long banExpiry) {
        this.banExpiry = banExpiry;
    }

    public boolean isJustRevived() {
        return justRevived;
    }

    public void setJustRevived(boolean justRevived) {
        this.justRevived = justRevived;
    }

    /**
     * Gets the effective max hearts for this player: the per-player cap if set, otherwise the global cap.
     * 
     * @param globalCap The global max-heart-cap from config.
     */
    public int getEffectiveMaxHearts(int globalCap) {
        // Any value of zero or below falls back to the global cap, so both 0 and -1 return
        // globalCap.
        if (maxHearts > 0)
            return maxHearts;
        return globalCap;
    }

    /**
     * @param minHearts The minimum hearts from config (at or below this = eliminated).
     */
    public boolean isEliminated(int minHearts) {
        // Uses at-or-below: with minHearts 0, a player on 0 hearts counts as eliminated.
        return hearts <= minHearts;
    }

    @Override
    public String toString() {
        return "PlayerProfile{uuid=" + uuid + ", name='" + name + "', hearts=" + hearts +
                ", maxHearts=" + maxHearts + ", banned=" + banned + ", banExpiry=" + banExpiry + "}";
    }
}

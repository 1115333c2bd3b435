package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for Paper's OfflinePlayer: a player known by id and name.
 */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}

package org.bukkit.command;

/**
 * Stand-in for Paper's CommandSender: the console or a player.
 */
public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}

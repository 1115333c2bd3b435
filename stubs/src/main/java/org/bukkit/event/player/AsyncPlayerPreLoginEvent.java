package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's AsyncPlayerPreLoginEvent: called off the main thread before a player
 * logs in.
 */
public class AsyncPlayerPreLoginEvent extends Event {

    public enum Result {
        ALLOWED,
        KICK_OTHER
    }

    private final String name;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private Component kickMessage = Component.empty();

    public AsyncPlayerPreLoginEvent(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.kickMessage = message;
    }

    public Result getLoginResult() {
        return result;
    }

    public Component kickMessage() {
        return kickMessage;
    }
}

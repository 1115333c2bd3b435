package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's PlayerLoginEvent: called on the main thread as a player logs in.
 */
public class PlayerLoginEvent extends PlayerEvent {

    public enum Result {
        ALLOWED,
        KICK_OTHER
    }

    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private Component kickMessage = Component.empty();

    public PlayerLoginEvent(Player player, InetAddress address) {
        super(player);
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.kickMessage = message;
    }

    public Result getResult() {
        return result;
    }

    public Component kickMessage() {
        return kickMessage;
    }
}

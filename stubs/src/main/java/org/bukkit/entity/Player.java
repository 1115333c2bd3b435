package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's Player: an offline-mode id from the name, permissions and op, an
 * inventory, a max-health attribute (base 20) that health cannot pass, and everything the
 * player is sent printed under the player's name.
 */
public class Player extends Entity implements CommandSender, OfflinePlayer {

    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private volatile boolean op, online, playedBefore;
    private volatile double health = 20.0;
    private InetSocketAddress address;
    private World world;
    private Player killer;

    public Player(Server server, String name, InetSocketAddress address, World world) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
        this.world = world;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean isValid() {
        return online;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public boolean isOp() {
        return op;
    }

    /**
     * Always false in this stub, unlike Paper, which reports whether the player is on the server's
     * whitelist.
     */
    public boolean isWhitelisted() {
        return false;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public World getWorld() {
        return world;
    }

    /**
     * A fixed spot at 0, 64, 0 in the current world, unlike Paper, which gives where the player
     * stands.
     */
    public Location getLocation() {
        return new Location(world, 0, 64, 0);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Player getKiller() {
        return killer;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.GENERIC_MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() {
        return health;
    }

    /**
     * Out-of-range health is clamped to between 0 and the max-health base here; Paper throws
     * IllegalArgumentException for such a value.
     */
    public void setHealth(double health) {
        this.health = Math.max(0, Math.min(health, maxHealth.getBaseValue()));
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission.toLowerCase(Locale.ROOT));
        if (value != null) {
            return value;
        }
        return switch (server.getPluginManager().getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> set = new LinkedHashSet<>();
        permissions.forEach((permission, value) -> set.add(new PermissionAttachmentInfo(permission, value)));
        return set;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    public void sendMessage(Component message) {
        server.print(name, Server.plain(message));
    }

    public void sendActionBar(Component message) {
        server.print(name + " action bar", Server.plain(message));
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        server.print(name + " sound", sound + " " + volume + " " + pitch);
    }

    public void playEffect(EntityEffect effect) {
        server.print(name + " effect", effect.name());
    }

    /**
     * No PlayerKickEvent is fired here, unlike Paper; the quit and its PlayerQuitEvent follow at
     * once.
     */
    public void kick(Component reason) {
        server.print(name, "kicked: " + Server.plain(reason));
        quit();
    }

    // What the stand-in server's console verbs do to a player.

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(Locale.ROOT), value);
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    public void join(InetSocketAddress address, World world) {
        this.address = address;
        this.world = world;
        this.online = true;
    }

    public void setPlayedBefore() {
        this.playedBefore = true;
    }

    public void quit() {
        if (online) {
            online = false;
            server.print(name, "left the game");
            server.getPluginManager().callEvent(new PlayerQuitEvent(this));
        }
    }
}

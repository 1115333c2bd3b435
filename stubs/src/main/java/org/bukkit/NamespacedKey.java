package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Paper's NamespacedKey: the plug-in's lower-case name and a key.
 */
public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        // Nothing checks the key's characters here, unlike Bukkit, which throws
        // IllegalArgumentException for an invalid key.
        this.key = key.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && namespace.equals(k.namespace) && key.equals(k.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}

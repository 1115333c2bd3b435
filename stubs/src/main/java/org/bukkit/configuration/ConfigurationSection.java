package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Paper's ConfigurationSection: values under dotted paths, nested maps held as
 * sections. A default that a getter is given answers for a missing path before any defaults
 * attached to the configuration, as in Paper.
 */
public class ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();

    /**
     * The deep flag is ignored here, so only direct keys come back; Paper with true also lists
     * nested paths such as "a.b".
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(map.keySet());
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        Object value = dot < 0 ? map.get(path) : map.get(path.substring(0, dot));
        if (dot >= 0) {
            value = value instanceof ConfigurationSection section ? section.get(path.substring(dot + 1), null) : null;
        }
        return value == null ? def : value;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, wrap(value));
            }
            return;
        }
        String head = path.substring(0, dot);
        // Setting null under a parent that is missing still creates an empty parent section here;
        // Paper returns without creating it.
        if (!(map.get(head) instanceof ConfigurationSection)) {
            map.put(head, new ConfigurationSection());
        }
        ((ConfigurationSection) map.get(head)).set(path.substring(dot + 1), value);
    }

    public String getString(String path) {
        return string(get(path), null);
    }

    public String getString(String path, String def) {
        return string(get(path, null), def);
    }

    private static String string(Object value, String def) {
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path, null) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, null) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value != null && !(value instanceof Map)) {
                    list.add(value.toString());
                }
            }
        }
        return list;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    private static Object wrap(Object value) {
        if (value instanceof Map<?, ?> values) {
            ConfigurationSection section = new ConfigurationSection();
            values.forEach((key, child) -> section.set(String.valueOf(key), child));
            return section;
        }
        return value;
    }

    /**
     * The section as plain maps and lists, for writing out.
     */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(key, value instanceof ConfigurationSection s ? s.toMap() : value));
        return out;
    }
}

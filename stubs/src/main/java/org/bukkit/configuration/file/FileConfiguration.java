package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Stand-in for Paper's FileConfiguration: a root section that can be saved, with defaults that
 * answer for missing paths.
 */
public abstract class FileConfiguration extends ConfigurationSection {

    private ConfigurationSection defaults;

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @Override
    public Object get(String path, Object def) {
        Object value = super.get(path, null);
        if (value == null && defaults != null) {
            value = defaults.get(path, null);
        }
        return value == null ? def : value;
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}

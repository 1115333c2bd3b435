package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Paper's YamlConfiguration, on SnakeYAML. Comments are not kept on save.
 */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                config.load(reader);
            } catch (IOException | RuntimeException e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    /**
     * YAML that cannot be parsed throws SnakeYAML's exception to the caller here; Paper logs the
     * error and returns an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.load(reader);
        return config;
    }

    private void load(Reader reader) {
        if (new Yaml().load(reader) instanceof Map<?, ?> values) {
            values.forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(toMap());
    }
}

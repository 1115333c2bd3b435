package io.papermc.paper.plugin.configuration;

import java.util.Map;

/**
 * Stand-in for Paper's PluginMeta: what a plug-in's plugin.yml says.
 */
public class PluginMeta {

    private final Map<String, Object> yaml;

    public PluginMeta(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMainClass() {
        return String.valueOf(yaml.get("main"));
    }

    /**
     * A section of plugin.yml such as commands or permissions, by entry name.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getSection(String name) {
        Map<String, Map<String, Object>> section = (Map<String, Map<String, Object>>) yaml.get(name);
        return section == null ? Map.of() : section;
    }
}

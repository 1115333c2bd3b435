/*
 * Gives a plug-in its data folder under plugins, jar resources, config.yml and a logger whose
 * records go to the server's print; most calls need init to have run first.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

/**
 * Stand-in for Paper's JavaPlugin: a plug-in's data folder plugins/&lt;name&gt;, its resources,
 * config.yml, commands and logger.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginMeta meta;
    private ClassLoader classLoader;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /**
     * What the server's loader hands each plug-in before onEnable; the log is printed by the
     * server under the plug-in's name.
     */
    public final void init(Server server, PluginMeta meta, ClassLoader classLoader) {
        this.server = server;
        this.meta = meta;
        this.classLoader = classLoader;
        this.dataFolder = new File("plugins", meta.getName());
        this.logger = Logger.getLogger(meta.getName());
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Throwable thrown = record.getThrown();
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                server.print(meta.getName(), level + record.getMessage() + (thrown == null ? "" : ": " + thrown
                        + (thrown.getCause() == null ? "" : " (" + thrown.getCause() + ")")));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return meta.getName();
    }

    public Server getServer() {
        return server;
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        // No owner check here, unlike Bukkit, which returns null for a command another plug-in
        // owns.
        return server.getPluginCommand(name);
    }

    public InputStream getResource(String filename) {
        return classLoader.getResourceAsStream(filename);
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        if (out.exists() && !replace) {
            logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
            return;
        }
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Defaults from the jar's config.yml are not applied, unlike Bukkit, which sets them on
        // reload.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + new File(dataFolder, "config.yml"), e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }
}

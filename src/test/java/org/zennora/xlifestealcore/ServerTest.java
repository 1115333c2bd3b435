package org.zennora.xlifestealcore;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;

/**
 * Runs the plug-in as the server does: the stand-in server, in target/server, loads it by its
 * plugin.yml, and a test acts through console lines.
 */
abstract class ServerTest {

    static final Path DATA = Path.of("plugins", "xLifestealCore");
    Server server;

    /**
     * A new server folder; settings (path, value, ...) go into the bundled config.yml first.
     */
    String start(Object... settings) throws Exception {
        // Files.walk throws when the folder is missing, so a first run skips the delete.
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                // Reverse order deletes each file before its folder, since File.delete leaves a
                // folder that is not empty in place.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // Settings are written before the server starts, so they are in place when the plug-in is
        // enabled.
        if (settings.length > 0) {
            configure(settings);
        }
        return restart(true);
    }

    String restart(boolean placeholderApi) throws Exception {
        // Only one server runs at a time, and the new one takes over Bukkit's static access.
        if (server != null) {
            server.stop();
        }
        server = new Server(placeholderApi);
        return String.join("\n", server.start());
    }

    /**
     * Sets values in config.yml, the bundled one when there is none yet.
     */
    static void configure(Object... settings) throws Exception {
        File file = DATA.resolve("config.yml").toFile();
        YamlConfiguration config = file.exists() ? YamlConfiguration.loadConfiguration(file)
                : YamlConfiguration.loadConfiguration(new InputStreamReader(
                        ServerTest.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
        // Settings are path and value pairs, such as ("storage.port", 1); an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(file);
    }

    static Object config(String path) {
        return YamlConfiguration.loadConfiguration(DATA.resolve("config.yml").toFile()).get(path);
    }

    /**
     * Runs console lines; returns what they printed.
     */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            server.run(line).forEach(printed -> out.append(printed).append('\n'));
        }
        return out.toString();
    }

    String hearts(String player) {
        return run("/ls admin checkhearts " + player);
    }

    @AfterEach
    void stopServer() throws Exception {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}

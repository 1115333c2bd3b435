package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * Stand-in for the Paper server: not Minecraft, only the host's part that a plug-in meets. It
 * loads plugins/*.jar (or each plugin.yml on the class path, for tests) with the data folder
 * plugins/&lt;name&gt;, ticks a main thread 20 times a second, and takes console lines: a line
 * starting with / is a console command, the other verbs act for players and the host (see
 * {@link #run}). Everything sent to a player, the console or the log is printed as
 * "[who] text".
 */
public class Server {

    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final GlobalRegionScheduler globalRegionScheduler = new GlobalRegionScheduler();
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(
            runnable -> new Thread(runnable, "Server thread"));
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<String> transcript = Collections.synchronizedList(new ArrayList<>());
    private ScheduledFuture<?> ticker;

    /**
     * With placeholderApi, a plug-in named PlaceholderAPI is loaded before the others.
     */
    public Server(boolean placeholderApi) {
        Bukkit.setServer(this);
        if (placeholderApi) {
            pluginManager.addPlugin(() -> "PlaceholderAPI", Map.of());
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(!Arrays.asList(args).contains("--no-papi"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.run(line.stripLeading());
            }
        }
        server.stop();
        System.exit(0);
    }

    // Paper API

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return globalRegionScheduler;
    }

    public AsyncScheduler getAsyncScheduler() {
        return asyncScheduler;
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        // A copy taken at the call, unlike Paper, which returns an unmodifiable view that follows
        // the online players.
        return players.values().stream().filter(Player::isOnline).collect(Collectors.toList());
    }

    public int broadcast(Component message) {
        // Prints one line and counts every online player, without the broadcast permission check
        // that Paper applies to the recipients.
        print("broadcast", plain(message));
        return getOnlinePlayers().size();
    }

    /**
     * A second recipe under the same key is refused, as Paper does.
     */
    public boolean addRecipe(Recipe recipe) {
        if (recipes.putIfAbsent(recipe.getKey(), recipe) != null) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.getKey());
        }
        return true;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public PluginCommand getPluginCommand(String name) {
        // Finds only the names and aliases taken from plugin.yml; unlike Paper's command map, a
        // name with a namespace prefix such as plugin:command gives null.
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    // The host

    /**
     * Loads and enables the plug-ins, then starts the main thread's ticks; returns what that
     * printed.
     */
    public List<String> start() throws Exception {
        int from = transcript.size();
        File folder = new File("plugins");
        folder.mkdirs();
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            load(loader.findResource("plugin.yml"), loader);
        }
        for (URL descriptor : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            load(descriptor, getClass().getClassLoader());
        }
        // Plug-ins are enabled in load order, jars before class path descriptors. Depend and
        // softdepend are ignored, unlike Paper, which orders plug-ins by them.
        for (JavaPlugin plugin : plugins) {
            onMain(() -> {
                try {
                    plugin.onEnable();
                } catch (RuntimeException e) {
                    print("server", "Error occurred while enabling " + plugin.getName() + ": " + e);
                    e.printStackTrace();
                }
                return null;
            });
        }
        ticker = mainThread.scheduleAtFixedRate(scheduler::tick, 50, 50, TimeUnit.MILLISECONDS);
        return printedSince(from);
    }

    private void load(URL descriptor, ClassLoader loader) throws Exception {
        Map<String, Object> yaml;
        try (InputStream in = descriptor.openStream()) {
            yaml = new Yaml().load(in);
        }
        PluginMeta meta = new PluginMeta(yaml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, meta, loader);
        meta.getSection("commands").forEach((name, settings) -> {
            Map<String, Object> command = settings == null ? Map.of() : settings;
            Object aliases = command.getOrDefault("aliases", List.of());
            List<String> aliasList = aliases instanceof List<?> list
                    ? list.stream().map(String::valueOf).toList() : List.of(String.valueOf(aliases));
            PluginCommand pluginCommand = new PluginCommand(name,
                    String.valueOf(command.getOrDefault("usage", "/" + name)));
            commands.put(name.toLowerCase(Locale.ROOT), pluginCommand);
            aliasList.forEach(alias -> commands.put(alias.toLowerCase(Locale.ROOT), pluginCommand));
        });
        pluginManager.addPlugin(plugin, meta.getSection("permissions"));
        plugins.add(plugin);
        print("server", "Loaded " + meta.getName() + " v" + meta.getVersion());
    }

    /**
     * Stops ticking, lets asynchronous work finish, then disables the plug-ins in reverse order
     * on the main thread; returns what that printed.
     */
    public List<String> stop() throws Exception {
        int from = transcript.size();
        onMain(() -> ticker.cancel(false));
        scheduler.shutdownAsync();
        onMain(() -> {
            for (int i = plugins.size() - 1; i >= 0; i--) {
                JavaPlugin plugin = plugins.get(i);
                plugin.onDisable();
                scheduler.cancelTasks(plugin);
                pluginManager.removeHandlers(plugin);
            }
            return null;
        });
        mainThread.shutdown();
        players.clear();
        print("server", "Stopped");
        return printedSince(from);
    }

    /**
     * Prints "[who] text" and keeps it in the transcript that {@link #run} returns from.
     */
    public void print(String who, String text) {
        String line = "[" + who + "] " + text;
        System.out.println(line);
        transcript.add(line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return item.getAmount() + " x " + item.getType()
                + (meta != null && meta.displayName() != null ? " \"" + plain(meta.displayName()) + "\"" : "");
    }

    /**
     * Runs one console line and returns what it printed, up to two ticks after it, so that
     * what it scheduled for the next tick shows too. The verbs:
     * /command, join &lt;name&gt; [ip] [world], quit &lt;name&gt;, kill &lt;victim&gt; &lt;killer&gt;,
     * die &lt;victim&gt;, use &lt;player&gt; (right click with the main hand), as &lt;player&gt; /command,
     * op &lt;player&gt;, perm &lt;player&gt; &lt;permission&gt; [true|false], inv &lt;player&gt;,
     * tab &lt;player|console&gt; /partial command, recipes, papi &lt;player&gt; &lt;text&gt;,
     * wait &lt;ticks&gt;.
     */
    public List<String> run(String line) {
        int from = transcript.size();
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "join" -> join(words);
                case "wait" -> waitTicks(Long.parseLong(words[1]));
                default -> onMain(() -> {
                    verb(line, words);
                    return null;
                });
            }
            waitTicks(2);
        } catch (Exception e) {
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            print("server", "Error: " + cause);
        }
        return printedSince(from);
    }

    private List<String> printedSince(int from) {
        synchronized (transcript) {
            return new ArrayList<>(transcript.subList(from, transcript.size()));
        }
    }

    private void verb(String line, String[] words) {
        String rest = line.contains("/") ? line.substring(line.indexOf('/') + 1) : "";
        switch (words[0]) {
            case "quit" -> online(words[1]).quit();
            case "kill" -> death(online(words[1]), online(words[2]));
            case "die" -> death(online(words[1]), null);
            case "use" -> pluginManager.callEvent(
                    new PlayerInteractEvent(online(words[1]), Action.RIGHT_CLICK_AIR, EquipmentSlot.HAND));
            case "as" -> dispatch(online(words[1]), rest);
            case "op" -> known(words[1]).setOp(true);
            case "perm" -> known(words[1]).setPermission(words[2], words.length < 4 || Boolean.parseBoolean(words[3]));
            case "inv" -> inventory(known(words[1]));
            case "tab" -> tab(words[1].equals("console") ? console : online(words[1]), rest);
            case "recipes" -> recipes.values().forEach(recipe -> print("recipes", describe(recipe)));
            case "papi" -> print("papi", pluginManager.getPlugin("PlaceholderAPI") == null
                    ? "PlaceholderAPI is not loaded"
                    : PlaceholderAPI.setPlaceholders(known(words[1]), line.split("\\s+", 3)[2]));
            default -> {
                if (line.startsWith("/")) {
                    dispatch(console, line.substring(1));
                } else {
                    print("server", "Unknown verb: " + words[0]);
                }
            }
        }
    }

    private Player known(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name,
                new InetSocketAddress("127.0.1." + (players.size() + 1), 25565), world("world")));
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, key -> new World(this, name));
    }

    /**
     * The pre-login event runs off the main thread; a refusal there or at login is printed.
     */
    private void join(String[] words) throws Exception {
        Player player = known(words[1]);
        if (player.isOnline()) {
            print("server", player.getName() + " is already online");
            return;
        }
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(player.getName(), player.getUniqueId());
        scheduler.submitAsync(() -> pluginManager.callEvent(preLogin)).get();
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(player.getName(), "refused: " + plain(preLogin.kickMessage()));
            return;
        }
        InetSocketAddress address = words.length > 2 ? new InetSocketAddress(words[2], 25565) : player.getAddress();
        World world = words.length > 3 ? world(words[3]) : player.getWorld();
        onMain(() -> {
            PlayerLoginEvent login = new PlayerLoginEvent(player, address.getAddress());
            pluginManager.callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                print(player.getName(), "refused: " + plain(login.kickMessage()));
                return null;
            }
            player.join(address, world);
            print(player.getName(), "joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
            player.setPlayedBefore();
            return null;
        });
    }

    /**
     * The death event, then the respawn with full health.
     */
    private void death(Player victim, Player killer) {
        print(victim.getName(), killer == null ? "died" : "was killed by " + killer.getName());
        victim.setKiller(killer);
        pluginManager.callEvent(new PlayerDeathEvent(victim));
        victim.setKiller(null);
        // The player gets the base max health back at once, and no respawn event is called. In
        // Paper, by contrast, respawn waits for the client and fires PlayerRespawnEvent.
        victim.setHealth(victim.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
    }

    /**
     * Console commands run with every permission; a player's are checked by the plug-in.
     */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            print("server", "Unhandled exception executing command '" + parts[0] + "': " + e);
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    private void tab(CommandSender sender, String typed) {
        String[] parts = typed.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        List<String> options = command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("tab", String.join(", ", options));
    }

    private void inventory(Player player) {
        print(player.getName() + " inv", "health " + player.getHealth() + " / "
                + player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            if (contents[slot] != null) {
                print(player.getName() + " inv", "slot " + slot + ": " + describe(contents[slot]));
            }
        }
    }

    private static String describe(Recipe recipe) {
        StringBuilder out = new StringBuilder(recipe.getKey().toString());
        if (recipe instanceof ShapedRecipe shaped) {
            out.append(" ").append(String.join("/", shaped.getShape()));
            shaped.getChoiceMap().forEach((symbol, choice) -> out.append(" ").append(symbol).append("=")
                    .append(choice instanceof RecipeChoice.MaterialChoice m
                            ? m.getChoices().stream().map(Enum::name).collect(Collectors.joining("|")) : "-"));
        }
        return out.append(" -> ").append(describe(recipe.getResult())).toString();
    }

    private <T> T onMain(Callable<T> task) throws Exception {
        return mainThread.submit(task).get();
    }

    private void waitTicks(long ticks) throws InterruptedException {
        long target = scheduler.getCurrentTick() + ticks;
        while (scheduler.getCurrentTick() < target && !ticker.isCancelled()) {
            Thread.sleep(10);
        }
    }
}

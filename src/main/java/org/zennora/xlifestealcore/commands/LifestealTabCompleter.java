/*
 * Supplies tab completions for the ls/lifesteal, withdraw, revive and hearts commands by choosing
 * a candidate list from the command name, the argument position and the earlier arguments. Every
 * list passes through a case-insensitive prefix filter and is sorted. Material names use their own
 * uppercase filter with a size limit. Admin suggestions, and offline names for revive, appear only
 * for senders with the admin permission.
 */
package org.zennora.xlifestealcore.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.zennora.xlifestealcore.XLifestealCore;

public class LifestealTabCompleter implements TabCompleter {

    private final XLifestealCore plugin;

    private static final List<String> ADMIN_SUBCOMMANDS = Arrays.asList(
            "set", "add", "remove", "give", "reset", "ban", "unban",
            "setmax", "setcap", "recipe", "hearttype", "checkhearts",
            "wipe", "confirmwipe", "reviveall", "giveall",
            "setdropchance", "revivecost", "heartitem", "reload", "help"
    );

    /**
     * These sets decide the third and fourth argument. A name in both PLAYER_ARG_SUBS and
     * PLAYER_NUMBER_SUBS, such as "set", gets player names and then amounts. "reset" gets player
     * names only.
     */
    private static final Set<String> PLAYER_ARG_SUBS = Set.of(
            "set", "add", "remove", "give", "reset", "ban", "unban", "setmax", "checkhearts"
    );

    private static final Set<String> NUMBER_ARG_SUBS = Set.of(
            "setcap", "giveall", "setdropchance", "revivecost"
    );

    private static final Set<String> PLAYER_NUMBER_SUBS = Set.of(
            "set", "add", "remove", "give", "setmax"
    );

    public LifestealTabCompleter(XLifestealCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String cmdName = command.getName().toLowerCase();

        return switch (cmdName) {
            case "ls", "lifesteal" -> completeLsCommand(sender, args);
            case "withdraw" -> completeWithdraw(sender, args);
            case "revive" -> completeRevive(sender, args);
            case "hearts" -> Collections.emptyList(); // No tab complete for hearts
            default -> Collections.emptyList();
        };
    }

    private List<String> completeLsCommand(CommandSender sender, String[] args) {
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            options.add("help");
            options.add("top");
            options.add("recipe");
            if (sender.hasPermission("xlifesteal.admin")) {
                options.add("admin");
            }
            return filter(options, args[0]);
        }

        // Admin completion is reached only for the "admin" branch, and without the permission it
        // returns nothing rather than leaking subcommand names.
        if (args.length >= 2 && args[0].equalsIgnoreCase("admin")) {
            if (!sender.hasPermission("xlifesteal.admin")) return Collections.emptyList();
            return completeAdminCommand(args);
        }

        return Collections.emptyList();
    }

    private List<String> completeAdminCommand(String[] args) {
        // Two arguments means the admin subcommand name itself is being typed.
        if (args.length == 2) {
            return filter(ADMIN_SUBCOMMANDS, args[1]);
        }

        // Lowercased so the set lookups below match regardless of how the subcommand was typed.
        String sub = args[1].toLowerCase();

        if (args.length == 3) {
            if (PLAYER_ARG_SUBS.contains(sub)) {
                return filter(getAllPlayerNames(), args[2]);
            }
            if (NUMBER_ARG_SUBS.contains(sub)) {
                return filter(Arrays.asList("1", "5", "10", "20", "50", "100"), args[2]);
            }
            if (sub.equals("recipe")) {
                return filter(Arrays.asList("enable", "disable"), args[2]);
            }
            if (sub.equals("hearttype")) {
                return filter(Arrays.asList("physical", "virtual"), args[2]);
            }
            if (sub.equals("heartitem")) {
                return filterMaterials(args[2]);
            }
        }

        if (args.length == 4) {
            if (PLAYER_NUMBER_SUBS.contains(sub)) {
                return filter(Arrays.asList("1", "2", "3", "5", "10", "20"), args[3]);
            }
        }

        return Collections.emptyList();
    }

    private List<String> completeWithdraw(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filter(Arrays.asList("1", "2", "3", "5", "10"), args[0]);
        }
        return Collections.emptyList();
    }

    /**
     * Admins are offered every known name, including offline stored profiles. Other senders are
     * offered only online player names.
     */
    private List<String> completeRevive(CommandSender sender, String[] args) {
        if (args.length == 1) {
            if (sender.hasPermission("xlifesteal.admin")) {
                return filter(getAllPlayerNames(), args[0]);
            }
            List<String> onlineNames = Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .collect(Collectors.toList());
            return filter(onlineNames, args[0]);
        }
        return Collections.emptyList();
    }

    /**
     * A HashSet merges online names with names from the data manager, so a player who is both
     * online and stored appears once. The order is arbitrary until filter sorts it.
     */
    private List<String> getAllPlayerNames() {
        Set<String> names = new HashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            names.add(player.getName());
        }
        names.addAll(plugin.getDataManager().getAllPlayerNames());
        return new ArrayList<>(names);
    }

    /**
     * Lowercases both sides for the prefix test but returns the options in their original casing.
     * An empty input matches everything, so all options are returned sorted.
     */
    private List<String> filter(List<String> options, String input) {
        String lower = input.toLowerCase();
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(lower))
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Material names are uppercase, so the input is uppercased to match. Only materials that are
     * items are kept, and the limit applies after sorting, giving the first 30 alphabetical
     * matches.
     */
    private List<String> filterMaterials(String input) {
        String upper = input.toUpperCase();
        return Arrays.stream(Material.values())
                .filter(Material::isItem)
                .map(Material::name)
                .filter(name -> name.startsWith(upper))
                .sorted()
                .limit(30)
                .collect(Collectors.toList());
    }
}

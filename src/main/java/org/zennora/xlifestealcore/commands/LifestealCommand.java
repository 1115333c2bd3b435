/*
 * Handles the main lifesteal command by routing on its first argument. Admin subcommands go
 * through a permission check and are then handed to AdminSubcommands. The leaderboard and recipe
 * views are built from configured message templates. Anything else prints help. Player senders get
 * formatted config messages through MessageUtil, while other senders such as the console get fixed
 * plain-text lines. No arguments, "help" and any unknown subcommand all fall back to the help
 * listing.
 */
package org.zennora.xlifestealcore.commands;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.zennora.xlifestealcore.XLifestealCore;
import org.zennora.xlifestealcore.model.PlayerProfile;
import org.zennora.xlifestealcore.storage.ConfigManager;
import org.zennora.xlifestealcore.util.MessageUtil;

public class LifestealCommand implements CommandExecutor {

    private final XLifestealCore plugin;
    /**
     * Created once in the constructor and reused for every admin invocation, sharing the same
     * plugin reference.
     */
    private final AdminSubcommands adminSubcommands;

    public LifestealCommand(XLifestealCore plugin) {
        this.plugin = plugin;
        this.adminSubcommands = new AdminSubcommands(plugin);
    }

    /**
     * Every branch ends in returning true, so Bukkit never prints the command's usage string, even
     * for unknown subcommands.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing makes matching case-insensitive, so "TOP" and "Top" both reach the top
        // branch.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "admin" -> {
                // The permission check runs before the argument-count check, so senders without
                // permission never see the admin help either.
                if (!sender.hasPermission("xlifesteal.admin")) {
                    if (sender instanceof Player player) {
                        MessageUtil.sendMessage(player, plugin.getConfigManager(), "no-permission");
                    } else {
                        sender.sendMessage("You don't have permission to use admin commands.");
                    }
                    return true;
                }
                if (args.length < 2) {
                    sendAdminHelp(sender);
                    return true;
                }
                // Drops "admin" and the admin subcommand name and keeps only their arguments. For
                // example, ["admin","set","Steve","5"] passes sub "set" with ["Steve","5"].
                // Exactly two arguments give an empty array, and an empty array is still passed
                // on.
                String[] adminArgs = new String[args.length - 2];
                System.arraycopy(args, 2, adminArgs, 0, args.length - 2);
                adminSubcommands.execute(sender, args[1].toLowerCase(), adminArgs);
            }
            case "top" -> {
                // The top and recipe views send through player-only MessageUtil calls, so console
                // senders get a fixed refusal instead.
                if (sender instanceof Player player) {
                    handleTop(player);
                } else {
                    sender.sendMessage("This command can only be used by players.");
                }
            }
            case "recipe" -> {
                if (sender instanceof Player player) {
                    handleRecipe(player);
                } else {
                    sender.sendMessage("This command can only be used by players.");
                }
            }
            case "help" -> sendHelp(sender);
            default -> sendHelp(sender);
        }

        return true;
    }

    /**
     * Asks the data manager for at most the configured leaderboard size of profiles. It then
     * prints them between the header and footer templates, or prints the empty message in their
     * place.
     */
    private void handleTop(Player player) {
        ConfigManager config = plugin.getConfigManager();
        int size = config.getLeaderboardSize();
        List<PlayerProfile> topPlayers = plugin.getDataManager().getTopPlayers(size);

        MessageUtil.sendRawMessage(player, config.getMessage("top-header"));

        if (topPlayers.isEmpty()) {
            MessageUtil.sendMessage(player, config, "top-empty");
        } else {
            // Positions are 1-based: index 0 fills {position} with "1". Each entry fills {player}
            // and {hearts} from that profile.
            for (int i = 0; i < topPlayers.size(); i++) {
                PlayerProfile p = topPlayers.get(i);
                String entry = config.getMessage("top-entry")
                        .replace("{position}", String.valueOf(i + 1))
                        .replace("{player}", p.getName())
                        .replace("{hearts}", String.valueOf(p.getHearts()));
                MessageUtil.sendRawMessage(player, entry);
            }
        }

        MessageUtil.sendRawMessage(player, config.getMessage("top-footer"));
    }

    /**
     * Checks the enabled flag before any output, so a disabled recipe produces only the disabled
     * message and no header or footer.
     */
    private void handleRecipe(Player player) {
        ConfigManager config = plugin.getConfigManager();

        if (!config.isRecipeEnabled()) {
            MessageUtil.sendMessage(player, config, "recipe-disabled");
            return;
        }

        // Header
        MessageUtil.sendRawMessage(player, config.getMessage("recipe-header"));
        // Blank raw messages act as spacers between the header, the grid, the legend and the
        // footer.
        MessageUtil.sendRawMessage(player, "");

        // Display shape
        List<String> shape = config.getRecipeShape();
        // Each shape row is shown with every character given the same colour prefix and separated
        // by single spaces. For example, "ABA" becomes "&#FFFFFFA &#FFFFFFB &#FFFFFFA", which then
        // fills {row} in the recipe-row template.
        for (String row : shape) {
            StringBuilder visualRow = new StringBuilder();
            for (int i = 0; i < row.length(); i++) {
                if (i > 0) visualRow.append(" ");
                visualRow.append("&#FFFFFF").append(row.charAt(i));
            }
            String rowMsg = config.getMessage("recipe-row")
                    .replace("{row}", visualRow.toString());
            MessageUtil.sendRawMessage(player, rowMsg);
        }

        MessageUtil.sendRawMessage(player, "");

        // Display ingredients with Material names
        ConfigurationSection ingredients = config.getRecipeIngredients();
        // A missing ingredients section skips the legend only; the trailing spacer and footer are
        // still sent.
        if (ingredients != null) {
            // getKeys(false) returns only the section's top-level keys, so each shape symbol
            // yields one legend line.
            for (String key : ingredients.getKeys(false)) {
                Object value = ingredients.get(key);
                String materialDisplay;

                // A list value is joined with a grey slash, switching back to white before each
                // following entry. For example, [X, Y] becomes "X &#AAAAAA/ &#FFFFFFY". Any other
                // value is shown as its String.valueOf text.
                if (value instanceof List) {
                    StringBuilder sb = new StringBuilder();
                    List<?> list = (List<?>) value;
                    for (int i = 0; i < list.size(); i++) {
                        if (i > 0) {
                            sb.append(" &#AAAAAA/ &#FFFFFF");
                        }
                        sb.append(list.get(i));
                    }
                    materialDisplay = sb.toString();
                } else {
                    materialDisplay = String.valueOf(value);
                }

                String legendLine = config.getMessage("recipe-legend")
                        .replace("{key}", key)
                        .replace("{material}", materialDisplay);
                MessageUtil.sendRawMessage(player, legendLine);
            }
        }

        MessageUtil.sendRawMessage(player, "");
        MessageUtil.sendRawMessage(player, config.getMessage("recipe-footer"));
    }

    /**
     * For players, each help line comes from a message key, and the admin line appears only with
     * the admin permission. The console listing always includes the admin line.
     */
    private void sendHelp(CommandSender sender) {
        if (sender instanceof Player player) {
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("help-header"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("help-hearts"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("help-withdraw"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("help-top"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("help-recipe"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("help-revive"));
            if (player.hasPermission("xlifesteal.admin")) {
                MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("help-admin"));
            }
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("help-footer"));
        } else {
            sender.sendMessage("=== xLifestealCore Commands ===");
            sender.sendMessage("/hearts - View heart status");
            sender.sendMessage("/withdraw <amount> - Withdraw hearts");
            sender.sendMessage("/ls top - Heart leaderboard");
            sender.sendMessage("/ls recipe - View crafting recipe");
            sender.sendMessage("/revive <player> - Revive a banned player");
            sender.sendMessage("/ls admin - Admin commands");
        }
    }

    /**
     * Shown when "admin" has no subcommand. Players get one configured line per admin subcommand,
     * while the console gets a condensed fixed listing.
     */
    private void sendAdminHelp(CommandSender sender) {
        if (sender instanceof Player player) {
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-header"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-set"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-add"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-remove"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-give"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-reset"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-ban"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-unban"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-setmax"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-setcap"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-recipe"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-hearttype"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-checkhearts"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-wipe"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-reviveall"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-giveall"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-setdropchance"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-revivecost"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-heartitem"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-reload"));
            MessageUtil.sendRawMessage(player, plugin.getConfigManager().getMessage("admin-help-footer"));
        } else {
            sender.sendMessage("=== Admin Commands ===");
            sender.sendMessage("/ls admin set/add/remove <player> <amount>");
            sender.sendMessage("/ls admin give <player> <amount>");
            sender.sendMessage("/ls admin reset/ban/unban <player>");
            sender.sendMessage("/ls admin setmax <player> <amount>");
            sender.sendMessage("/ls admin setcap <amount>");
            sender.sendMessage("/ls admin recipe <enable|disable>");
            sender.sendMessage("/ls admin hearttype <physical|virtual>");
            sender.sendMessage("/ls admin checkhearts <player>");
            sender.sendMessage("/ls admin wipe / confirmwipe");
            sender.sendMessage("/ls admin reviveall / giveall <amount>");
            sender.sendMessage("/ls admin setdropchance <%>");
            sender.sendMessage("/ls admin revivecost <amount>");
            sender.sendMessage("/ls admin heartitem <material>");
            sender.sendMessage("/ls admin reload");
        }
    }
}

package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for Paper's PluginCommand: a command from plugin.yml with its usage, executor and
 * tab completer.
 */
public class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /**
     * Runs the executor; false from it prints the usage from plugin.yml, as Paper does.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        // No permission check is made here; Paper's PluginCommand first tests the command's
        // permission.
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }

    /**
     * A command with no completer gets nothing here; Paper would offer player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter == null ? List.of() : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}

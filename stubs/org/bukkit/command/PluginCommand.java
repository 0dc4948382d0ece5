// Bukkit API stand-in: a command of plugin.yml, run by the stand-in server.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Skips Bukkit's permission check and sends usage without replacing <command> with the
        // label.
        if (executor.onCommand(sender, this, label, args)) return true;
        sender.sendMessage(usage);
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer.onTabComplete(sender, this, alias, args);
    }

}

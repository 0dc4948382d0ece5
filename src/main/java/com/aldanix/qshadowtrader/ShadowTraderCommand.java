/*
 * Handles the shadowtrader command and its tab completion. Spawn, despawn and reload are passed to
 * the plugin, and the sender gets a short result message.
 */
package com.aldanix.qshadowtrader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ShadowTraderCommand implements CommandExecutor, TabCompleter {

    private final QShadowTrader plugin;

    public ShadowTraderCommand(QShadowTrader plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the sender only gets the usage line.
        if (args.length == 0) {
            sender.sendMessage("/shadowtrader <spawn|despawn|reload|info>");
            return true;
        }

        // Subcommands are matched without regard to case.
        switch (args[0].toLowerCase()) {
            case "spawn" -> {
                // A sender without permission gets no message at all.
                if (!sender.hasPermission("qshadowtrader.spawn")) return true;
                boolean spawned;
                // "random" in any case is checked before names, so it always means a random pick
                // and never a player of that name.
                if (args.length >= 2 && args[1].equalsIgnoreCase("random")) {
                    spawned = plugin.spawnRandomTrader();
                } else if (args.length >= 2) {
                    Player target = Bukkit.getPlayerExact(args[1]);
                    // An unknown or offline name leaves target null and reports failure.
                    spawned = target != null && plugin.spawnTraderFor(target);
                } else {
                    // With no target given, a player spawns a trader for themselves and the
                    // console picks a random player.
                    spawned = (sender instanceof Player player)
                            ? plugin.spawnTraderFor(player)
                            : plugin.spawnRandomTrader();
                }
                sender.sendMessage(spawned ? "Spawned." : "Failed to spawn.");
            }
            case "despawn" -> {
                // Despawn needs the admin permission.
                if (!sender.hasPermission("qshadowtrader.admin")) return true;
                plugin.despawnTrader(true);
                sender.sendMessage("Despawned.");
            }
            case "reload" -> {
                if (!sender.hasPermission("qshadowtrader.reload")) return true;
                plugin.reloadPlugin();
                sender.sendMessage("Reloaded.");
            }
            // Info needs no permission and reports only whether a live trader exists.
            case "info" -> sender.sendMessage(plugin.getActiveTrader().isPresent() ? "Trader active" : "Trader inactive");
            default -> sender.sendMessage("Unknown subcommand.");
        }
        // Returning true stops Bukkit from printing the descriptor's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return Arrays.asList("spawn", "despawn", "reload", "info");
        }
        // For spawn, the second argument suggests "random" followed by every online player name.
        if (args.length == 2 && args[0].equalsIgnoreCase("spawn")) {
            List<String> out = new ArrayList<>();
            out.add("random");
            Bukkit.getOnlinePlayers().forEach(p -> out.add(p.getName()));
            return out;
        }
        return List.of();
    }

}

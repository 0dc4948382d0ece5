// Stand-in for a Bukkit server (none is served here): loads the plugin that plugin.yml on the
// classpath names, ticks its scheduler 20 times a second and reads console lines from standard
// input until "stop" or the end of input. Run with a server folder as the argument (default server).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A class with its own console loop, whereas Bukkit's Server is an interface that the server
 * software implements.
 */
public class Server {

    private final File folder;
    private final PrintStream out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<Player, Inventory> openInventories = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "server"), System.out);
        server.start();
        Timer ticker = new Timer(true);
        ticker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                server.guarded(server.scheduler::tick);
            }
        }, 50, 50);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String typed = line;
            server.guarded(() -> server.console(typed));
        }
        ticker.cancel();
        server.guarded(server::stop);
    }

    // The console and the ticks take turns, and an error is printed rather than ending the server.
    private synchronized void guarded(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            print("Error: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    public void start() throws ReflectiveOperationException, IOException {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(Objects.requireNonNull(in, "No plugin.yml on the classpath"));
        }
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((label, properties) ->
                commands.put(label, new PluginCommand(String.valueOf(properties.get("usage")))));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        print("Enabling " + description.get("name"));
        plugin.onEnable();
    }

    public void stop() {
        print("Disabling " + plugin.getDataFolder().getName());
        plugin.onDisable();
    }

    public void print(String line) {
        // Colour codes are dropped, as a plain console shows no colours.
        out.println(line.replaceAll("\u00a7.", ""));
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Reaches every player, skipping the bukkit.broadcast.user permission that Bukkit's broadcast
     * requires.
     */
    public int broadcastMessage(String message) {
        print(message);
        players.values().forEach(player -> player.sendMessage(message));
        return players.size();
    }

    public void openInventory(Player player, Inventory inventory) {
        openInventories.put(player, inventory);
        player.sendMessage("opens " + inventory);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        // Only the console reaches these lines, so a player's give falls through to Unknown
        // command, while Bukkit runs vanilla commands for permitted players.
        if (sender == console && serverCommand(words, commandLine.stripLeading())) return true;
        sender.sendMessage("Unknown command.");
        return false;
    }

    /** A line typed at the console, as README.md lists them. */
    public void console(String line) {
        if (!line.isBlank()) dispatchCommand(console, line);
    }

    private boolean serverCommand(String[] words, String line) {
        Player player = words.length > 1 ? getPlayerExact(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                World world = worlds.computeIfAbsent(words.length > 2 ? words[2] : "world", World::new);
                Player joined = new Player(words[1], words.length > 3
                        ? GameMode.valueOf(words[3].toUpperCase(Locale.ROOT)) : GameMode.SURVIVAL);
                joined.teleport(new Location(world, 0.5, 64, 0.5));
                players.put(words[1].toLowerCase(Locale.ROOT), world.addEntity(joined));
                print(words[1] + " joined the game");
            }
            case "op" -> {
                player.setOp(true);
                print("Made " + player.getName() + " a server operator");
            }
            case "as" -> player.performCommand(line.split(" +", 3)[2]);
            case "interact" -> call(new PlayerInteractEntityEvent(player, nearest(player)));
            case "click" -> click(player, Integer.parseInt(words[2]));
            case "hit" -> {
                Entity target = nearest(player);
                // An uncancelled hit removes the target outright, where a real server only deals
                // damage.
                if (!call(new EntityDamageEvent(target))) target.remove();
            }
            case "burn" -> call(new EntityCombustEvent(nearest(player)));
            case "give" -> {
                Material material = Objects.requireNonNull(Material.matchMaterial(words[2]), "Unknown item");
                int amount = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                player.getInventory().addItem(new ItemStack(material, amount));
                print("Gave " + amount + " " + material + " to " + player.getName());
            }
            case "inv" -> print(player.getInventory().toString());
            case "entities" -> worlds.values().forEach(world -> world.getEntities().forEach(e -> print(e.toString())));
            case "tab" -> {
                // A trailing space starts a new, empty argument.
                String[] args = line.substring(4).split(" ", -1);
                print(String.valueOf(commands.get(args[0]).tabComplete(console, args[0], Arrays.copyOfRange(args, 1, args.length))));
            }
            case "tick" -> {
                // Outside main no timer runs, so time passes only through this line, unlike a real
                // server, which ticks by itself.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) scheduler.tick();
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private Entity nearest(Player player) {
        return player.getWorld().getEntities().stream().filter(e -> e != player)
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(player.getLocation())))
                .orElseThrow(() -> new IllegalStateException("No entity near " + player.getName()));
    }

    private void click(Player player, int rawSlot) {
        Inventory top = Objects.requireNonNull(openInventories.get(player), "No inventory is open");
        int below = rawSlot - top.getSize();
        Inventory clicked = below < 0 ? top : player.getInventory();
        // Below the open inventory, raw slots run over the main inventory (9 to 35), then the hotbar.
        ItemStack item = clicked.getItem(below < 0 ? rawSlot : below < 27 ? below + 9 : below - 27);
        call(new InventoryClickEvent(top, player, clicked, item, rawSlot));
    }

    private boolean call(Event event) {
        pluginManager.callEvent(event);
        print(event.isCancelled() ? "Cancelled." : "Not cancelled.");
        return event.isCancelled();
    }

}

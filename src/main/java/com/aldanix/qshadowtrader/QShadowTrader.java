/*
 * Runs a plugin that keeps at most one wandering trader alive at a time. On enable it copies
 * default files, loads per-player cooldowns from data.yml, registers the command and listener, and
 * starts a spawn check that reschedules itself. Each check may spawn a trader near a random
 * eligible player, generate its trades and start a timed despawn. Purchases go through
 * tryPurchase, which counts uses per trade, gives items, runs commands and can despawn a sold-out
 * trader. activeTrader, activeTradeEntries and globalPurchaseCounts are read by the menu and
 * listener, and cooldowns are saved after each spawn, successful purchase and despawn.
 */
package com.aldanix.qshadowtrader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class QShadowTrader extends JavaPlugin {

    private final Random random = new Random();
    /**
     * Epoch seconds of the last spawn aimed at each player; saved to data.yml under cooldowns and
     * read back by loadState.
     */
    private final Map<UUID, Long> playerCooldowns = new HashMap<>();
    /**
     * Purchases per trade id for the current trader only; cleared on every spawn and never written
     * to data.yml.
     */
    private final Map<String, Integer> globalPurchaseCounts = new HashMap<>();
    private final PurchaseGuard purchaseGuard = new PurchaseGuard();
    private TradesManager tradesManager;
    private BukkitTask spawnTask;
    private BukkitTask despawnTask;
    /**
     * Null when there is no trader, but it can still hold a dead entity, so callers check liveness
     * through getActiveTrader.
     */
    private WanderingTrader activeTrader;
    /**
     * The same list object is handed to the menu; despawn clears it in place rather than replacing
     * it.
     */
    private List<TradeEntry> activeTradeEntries = new ArrayList<>();
    private File dataFile;
    private FileConfiguration dataConfig;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Bundled files are copied only when absent, so edited copies on disk are kept.
        saveResourceIfMissing("trades.yml");

        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) saveResourceIfMissing("data.yml");
        // Reads data.yml into memory; loadState below depends on dataConfig being set here.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        tradesManager = new TradesManager(this);

        loadState();

        ShadowTraderCommand command = new ShadowTraderCommand(this);
        // requireNonNull throws and fails the enable if the command is not declared in the plugin
        // descriptor.
        Objects.requireNonNull(getCommand("shadowtrader")).setExecutor(command);
        Objects.requireNonNull(getCommand("shadowtrader")).setTabCompleter(command);
        getServer().getPluginManager().registerEvents(new TraderListener(this), this);

        scheduleNextSpawnCheck();
    }

    @Override
    public void onDisable() {
        // Passing false removes the trader without a broadcast during shutdown.
        despawnTrader(false);
        if (spawnTask != null) spawnTask.cancel();
        saveState();
    }

    private void saveResourceIfMissing(String name) {
        File target = new File(getDataFolder(), name);
        if (!target.exists()) saveResource(name, false);
    }

    public void reloadPlugin() {
        reloadConfig();
        tradesManager.reload();
        // Cancelling first keeps a single chain of spawn checks; the active trader and its despawn
        // timer are left as they are.
        if (spawnTask != null) spawnTask.cancel();
        scheduleNextSpawnCheck();
    }

    public void scheduleNextSpawnCheck() {
        FileConfiguration cfg = getConfig();
        // When spawning is disabled nothing is scheduled, so the check chain stops until the next
        // reload.
        if (!cfg.getBoolean("spawn.enabled", true)) return;

        int min = Math.max(1, cfg.getInt("spawn.interval-min", 300));
        int max = Math.max(min, cfg.getInt("spawn.interval-max", 900));
        // Example: min 300, max 900 gives nextInt(601), so the delay is 300 to 900 seconds; max is
        // clamped to at least min, so the bound is never below 1.
        int delaySeconds = min + random.nextInt((max - min) + 1);

        // 20 ticks per second, so 300 seconds becomes 6000 ticks; the long multiplier avoids int
        // overflow.
        spawnTask = Bukkit.getScheduler().runTaskLater(this, this::performSpawnCheck, delaySeconds * 20L);
    }

    private void performSpawnCheck() {
        // While a trader is alive the roll is skipped but the chain keeps running.
        if (getActiveTrader().isPresent()) {
            scheduleNextSpawnCheck();
            return;
        }

        // Chance is clamped to 0–100 and nextInt(100) yields 0–99, so 50 passes on half the
        // values, 0 never passes and 100 always does.
        int chance = Math.max(0, Math.min(100, getConfig().getInt("spawn.chance", 50)));
        if (random.nextInt(100) < chance) {
            spawnRandomTrader();
        }
        // Rescheduled whether or not a trader spawned.
        scheduleNextSpawnCheck();
    }

    public boolean spawnRandomTrader() {
        // Only players who pass the world, game mode and cooldown checks are candidates, and one
        // is picked uniformly; with none the method returns false.
        List<? extends Player> candidates = getServer().getOnlinePlayers().stream()
                .filter(this::isValidTarget)
                .toList();
        if (candidates.isEmpty()) return false;
        return spawnTraderFor(candidates.get(random.nextInt(candidates.size())));
    }

    public boolean spawnTraderFor(Player player) {
        if (getActiveTrader().isPresent()) return false;

        // Checked again here because commands pass a player in directly.
        if (!isValidTarget(player)) return false;

        Optional<Location> location = SafeLocationFinder.findSafeLocationNear(
                player.getLocation(),
                getConfig().getInt("spawn-distance.min", 5),
                getConfig().getInt("spawn-distance.max", 15),
                random
        );
        if (location.isEmpty()) return false;

        List<TradeEntry> generated = tradesManager.generateTrades();
        // Every failure return happens before the entity is created, so a failed spawn leaves no
        // state changed.
        if (generated.isEmpty()) return false;

        // The consumer configures the trader before it is added to the world.
        activeTrader = player.getWorld().spawn(location.get(), WanderingTrader.class, trader -> {
            trader.setInvulnerable(getConfig().getBoolean("trader.invulnerable", true));
            trader.setSilent(getConfig().getBoolean("trader.silent", true));
            trader.setAI(getConfig().getBoolean("trader.ai", false));
            trader.setGlowing(getConfig().getBoolean("trader.glowing", false));
            String rawName = getConfig().getString("trader.name", "&5Тайный торговец");
            trader.setCustomName(ColorUtil.colorize(rawName));
            trader.setCustomNameVisible(true);
        });

        // Copied into a new mutable list because despawnTrader clears this list in place.
        activeTradeEntries = new ArrayList<>(generated);
        globalPurchaseCounts.clear();
        // The cooldown starts at spawn time for the targeted player, in seconds to match
        // isValidTarget.
        playerCooldowns.put(player.getUniqueId(), System.currentTimeMillis() / 1000L);

        // Broadcast runs after activeTrader is set, because it reads the trader's location.
        broadcastSpawn();
        scheduleDespawn();
        saveState();
        return true;
    }

    private boolean isValidTarget(Player p) {
        if (!p.isOnline() || p.isDead()) return false;

        if (p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR) return false;

        String worldName = p.getWorld().getName();
        List<String> blockedWorlds = getConfig().getStringList("spawn.blocked-worlds");
        // Blocked worlds are checked first, so a world listed as both blocked and allowed is
        // rejected.
        if (blockedWorlds.contains(worldName)) return false;

        List<String> allowedWorlds = getConfig().getStringList("spawn.allowed-worlds");
        // An empty allowed list means every world not blocked is allowed.
        if (!allowedWorlds.isEmpty() && !allowedWorlds.contains(worldName)) return false;

        // Cooldown timestamps are stored in epoch seconds.
        long cooldown = getConfig().getLong("player-cooldown", 1800);
        long last = playerCooldowns.getOrDefault(p.getUniqueId(), 0L);
        // Example: cooldown 1800, last spawn at 1000 and now 2500 gives 1500, which is rejected; a
        // player with no entry has last 0 and passes.
        return ((System.currentTimeMillis() / 1000L) - last) >= cooldown;
    }

    private void scheduleDespawn() {
        // Cancelling any earlier timer keeps only one despawn pending.
        if (despawnTask != null) despawnTask.cancel();

        // Lifetime is at least 10 seconds; the default 180 becomes 3600 ticks.
        int lifetime = Math.max(10, getConfig().getInt("lifetime", 180));
        despawnTask = Bukkit.getScheduler().runTaskLater(this, () -> despawnTrader(true), lifetime * 20L);
    }

    public void despawnTrader(boolean notify) {
        if (despawnTask != null) {
            despawnTask.cancel();
            despawnTask = null;
        }
        // The broadcast goes out only when a live entity was actually removed, but the fields
        // below are reset either way.
        if (activeTrader != null && !activeTrader.isDead()) {
            activeTrader.remove();
            if (notify) {
                broadcastMessage(getConfig().getString("messages.despawn", "&6[Торговец] &fТайный торговец исчез."));
            }
        }
        activeTrader = null;
        activeTradeEntries.clear();
        saveState();
    }

    private void broadcastSpawn() {
        if (activeTrader == null) return;
        String msg = getConfig().getString("messages.spawn",
                "&6[Торговец] &fПоявился тайный торговец (&a%x% %y% %z%&f)");
        // With coordinates turned off, a fixed text replaces messages.spawn entirely.
        if (!getConfig().getBoolean("messages.show-coordinates", true)) {
            msg = "&6[Торговец] &fПоявился тайный торговец.";
        }
        msg = msg.replace("%x%", String.valueOf(activeTrader.getLocation().getBlockX()))
                .replace("%y%", String.valueOf(activeTrader.getLocation().getBlockY()))
                .replace("%z%", String.valueOf(activeTrader.getLocation().getBlockZ()));

        broadcastMessage(msg);
    }

    private void broadcastMessage(String raw) {
        // Turning messages.broadcast off silences both spawn and despawn announcements.
        if (getConfig().getBoolean("messages.broadcast", true)) {
            Bukkit.broadcastMessage(ColorUtil.colorize(raw));
        }
    }

    public Optional<WanderingTrader> getActiveTrader() {
        // A dead entity counts as no trader.
        return Optional.ofNullable(activeTrader).filter(t -> !t.isDead());
    }

    public List<TradeEntry> getActiveTradeEntries() {
        return activeTradeEntries;
    }

    public int getGlobalUsed(String tradeId) {
        return globalPurchaseCounts.getOrDefault(tradeId, 0);
    }

    public boolean tryPurchase(Player player, TradeEntry entry) {
        // The double-click window has a floor of 50 ms; a click that passes is recorded even if
        // the checks below then reject the purchase.
        long lockMs = Math.max(50, getConfig().getLong("protection.double-click-window-ms", 250));
        if (!purchaseGuard.tryPass(player, lockMs)) {
            player.sendMessage(ColorUtil.colorize(getConfig().getString("messages.purchase-too-fast", "&cСлишком быстро, попробуйте снова.")));
            return false;
        }

        WanderingTrader trader = activeTrader;
        // Returns silently when the trader is gone, for example after a despawn while the menu was
        // open.
        if (trader == null || trader.isDead()) return false;

        // Example: with limit 3 and 3 recorded purchases, the trade is refused; the count is
        // shared by all players.
        if (globalPurchaseCounts.getOrDefault(entry.id(), 0) >= entry.limit()) {
            player.sendMessage(ColorUtil.colorize(getConfig().getString("messages.limit-reached", "&cЛимит исчерпан")));
            return false;
        }

        // firstEmpty returning -1 means no empty slot; a stack the item could merge into does not
        // count.
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(ColorUtil.colorize(getConfig().getString("messages.inventory-full", "&cНет места в инвентаре")));
            return false;
        }

        // The count goes up before the item is given and the commands run.
        globalPurchaseCounts.put(entry.id(), globalPurchaseCounts.getOrDefault(entry.id(), 0) + 1);
        player.getInventory().addItem(entry.toItemStack());
        runTradeCommands(player, entry);
        player.sendMessage(ColorUtil.colorize(getConfig().getString("messages.bought", "&aПокупка успешна")));

        boolean empty = activeTradeEntries.stream()
                .allMatch(trade -> globalPurchaseCounts.getOrDefault(trade.id(), 0) >= trade.limit());
        if (empty && getConfig().getBoolean("despawn-when-empty", true)) {
            // despawnTrader saves state itself, so only the other branch calls saveState.
            despawnTrader(true);
        } else {
            saveState();
        }
        return true;
    }

    // Commands without a [console] or [player] prefix run from the console.
    private void runTradeCommands(Player player, TradeEntry entry) {
        for (String raw : entry.commands()) {
            // Both player placeholders are replaced; for example "[console] give <player> diamond"
            // for Steve runs "give Steve diamond" as the console.
            String prepared = raw.replace("<player>", player.getName()).replace("%player%", player.getName());
            if (prepared.startsWith("[console]")) {
                String cmd = prepared.substring("[console]".length()).trim();
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            } else if (prepared.startsWith("[player]")) {
                String cmd = prepared.substring("[player]".length()).trim();
                // The command runs with the player's own permissions.
                player.performCommand(cmd);
            } else {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), prepared.trim());
            }
        }
    }

    public void openMenu(Player player) {
        // A fresh menu is built on each open, so it shows the current purchase counts.
        new TraderMenu(this).open(player);
    }

    public void saveState() {
        // Clearing the section before writing keeps the file's entries the same as the map.
        dataConfig.set("cooldowns", null);
        playerCooldowns.forEach((uuid, ts) -> dataConfig.set("cooldowns." + uuid, ts));
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            getLogger().warning("Failed to save data.yml: " + e.getMessage());
        }
    }

    private void loadState() {
        if (!dataConfig.isConfigurationSection("cooldowns")) return;
        for (String key : Objects.requireNonNull(dataConfig.getConfigurationSection("cooldowns")).getKeys(false)) {
            // Each key must be a UUID string; a malformed key makes UUID.fromString throw.
            playerCooldowns.put(UUID.fromString(key), dataConfig.getLong("cooldowns." + key));
        }
    }

}

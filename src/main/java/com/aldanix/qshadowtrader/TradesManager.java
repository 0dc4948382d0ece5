/*
 * Loads trade offers from trades.yml in the plugin's data folder into an in-memory pool, then
 * draws random selections from that pool weighted by each entry's chance. The constructor calls
 * reload, so the pool and the loaded configuration exist before any draw, and a later reload
 * replaces both. generateTrades reads its size bounds from that same configuration object on each
 * call, so edits to the generation section apply only after a reload. A single draw never returns
 * the same entry twice.
 */
package com.aldanix.qshadowtrader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class TradesManager {
    private final QShadowTrader plugin;
    private final Random random = new Random();
    /**
     * Cleared and rebuilt on every reload, with entries added in the key order of the items
     * section.
     */
    private final List<TradeEntry> pool = new ArrayList<>();
    private FileConfiguration config;

    public TradesManager(QShadowTrader plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "trades.yml");
        this.config = YamlConfiguration.loadConfiguration(file);
        pool.clear();
        ConfigurationSection items = config.getConfigurationSection("items");
        // With no items section the pool stays empty, and generateTrades then returns an empty
        // list.
        if (items == null) return;
        for (String id : items.getKeys(false)) {
            String path = "items." + id;
            // The nested item.material and item.amount keys win when present; otherwise the flat
            // material and amount keys directly under the entry are used.
            String materialPath = config.contains(path + ".item.material") ? path + ".item.material" : path + ".material";
            String amountPath = config.contains(path + ".item.amount") ? path + ".item.amount" : path + ".amount";
            Material material = Material.matchMaterial(config.getString(materialPath, "STONE"));
            // An unrecognised material name drops the entry without notice, while a missing name
            // falls back to STONE.
            if (material == null) continue;
            List<String> lore = config.getStringList(path + ".lore");
            List<String> commands = config.getStringList(path + ".commands");
            String itemName = config.getString(path + ".item.name", "");
            List<String> itemLore = config.getStringList(path + ".item.lore");
            // Null when the key is absent, so an unset value stays distinguishable from an
            // explicit 0.
            Integer customModelData = config.contains(path + ".item.custom-model-data") ? config.getInt(path + ".item.custom-model-data") : null;
            boolean unbreakable = config.getBoolean(path + ".item.unbreakable", false);
            List<String> itemFlags = config.getStringList(path + ".item.flags");
            Map<String, Integer> enchantments = new HashMap<>();
            ConfigurationSection enchSec = config.getConfigurationSection(path + ".item.enchantments");
            if (enchSec != null) {
                for (String ench : enchSec.getKeys(false)) {
                    // An enchantment whose level cannot be read as an int gets level 1.
                    enchantments.put(ench, enchSec.getInt(ench, 1));
                }
            }
            pool.add(new TradeEntry(
                    id,
                    material,
                    Math.max(1, config.getInt(amountPath, 1)),
                    Math.max(1, config.getInt(path + ".limit", 1)),
                    Math.max(1, config.getInt(path + ".chance", 100)),
                    lore,
                    commands,
                    itemName,
                    itemLore,
                    customModelData,
                    unbreakable,
                    enchantments,
                    itemFlags
            ));
        }
    }

    public List<TradeEntry> generateTrades() {
        if (pool.isEmpty()) return List.of();
        int min = Math.max(1, config.getInt("generation.min-items", 2));
        int max = Math.max(min, config.getInt("generation.max-items", 5));
        // The count is uniform over min to max inclusive; for example, min 2 and max 5 give
        // nextInt(4), so the count is 2 to 5.
        int need = min + random.nextInt(max - min + 1);
        List<TradeEntry> candidates = new ArrayList<>(pool);
        List<TradeEntry> out = new ArrayList<>();
        // Capped at the pool size because picks never repeat.
        int target = Math.min(need, candidates.size());
        // Weighted pick by chance, without repeats
        while (!candidates.isEmpty() && out.size() < target) {
            int totalWeight = candidates.stream().mapToInt(TradeEntry::chance).sum();
            if (totalWeight <= 0) break;
            // Example: chances 50, 30 and 20 give a total of 100; a roll of 65 is not below 50 but
            // is below 80, so the second entry is chosen.
            int roll = random.nextInt(totalWeight);
            int acc = 0;
            TradeEntry selected = null;
            for (TradeEntry entry : candidates) {
                acc += entry.chance();
                if (roll < acc) {
                    selected = entry;
                    break;
                }
            }
            if (selected == null) break;
            out.add(selected);
            // Removing the pick excludes it from later rolls and lowers the total weight for the
            // next pass.
            candidates.remove(selected);
        }
        return out;
    }
}

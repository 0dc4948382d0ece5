/*
 * Builds and opens a new trader menu for one player from the active trades. Trades fill slots from
 * 0 in list order, and each slot is recorded in a new TraderInventoryHolder.
 */
package com.aldanix.qshadowtrader;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TraderMenu {

    private final QShadowTrader plugin;

    public TraderMenu(QShadowTrader plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        int size = Math.max(9, plugin.getConfig().getInt("menu.size", 27));
        String title = ColorUtil.colorize(plugin.getConfig().getString("menu.title", "&0Тайный торговец"));

        TraderInventoryHolder holder = new TraderInventoryHolder();
        Inventory inv = Bukkit.createInventory(holder, size, title);
        // The holder keeps the inventory so getInventory can return it.
        holder.setInventory(inv);

        int slot = 0;
        for (TradeEntry entry : plugin.getActiveTradeEntries()) {
            // Trades beyond the menu size are neither shown nor mapped, so they cannot be bought
            // from the menu.
            if (slot >= size) break;

            ItemStack item = entry.toItemStack();

            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                int current = plugin.getGlobalUsed(entry.id());
                int max = entry.limit();

                // Example: with limit 5 and 2 bought, "%CURR_LIMIT%/%MAX_LIMIT%" becomes "2/5".
                for (String line : entry.lore()) {
                    lore.add(ColorUtil.colorize(
                            line.replace("%CURR_LIMIT%", String.valueOf(current))
                                    .replace("%MAX_LIMIT%", String.valueOf(max))
                    ));
                }
                // This replaces the item lore only in the menu; a purchase gives a new stack built
                // from itemLore.
                meta.setLore(lore);
                item.setItemMeta(meta);
            }

            inv.setItem(slot, item);
            holder.put(slot, entry);
            slot++;
        }

        // With no trades and room for it, a barrier fills slot 13; it is not mapped, so clicking
        // it buys nothing.
        if (plugin.getActiveTradeEntries().isEmpty() && size > 13) {
            inv.setItem(13, new ItemStack(Material.BARRIER));
        }

        player.openInventory(inv);
    }

}

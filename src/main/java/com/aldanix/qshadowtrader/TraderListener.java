/*
 * Links world and inventory events to the single active trader. Right-clicking it opens the menu,
 * damage and fire on it are cancelled, and clicks in a trader menu become purchase attempts. Each
 * entity handler compares UUIDs with the live trader and ignores every other entity.
 */
package com.aldanix.qshadowtrader;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class TraderListener implements Listener {

    private final QShadowTrader plugin;

    public TraderListener(QShadowTrader plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        if (plugin.getActiveTrader().isEmpty()) return;
        if (!event.getRightClicked().getUniqueId().equals(plugin.getActiveTrader().get().getUniqueId())) return;
        // Cancelling stops the vanilla trading window from opening in place of the menu.
        event.setCancelled(true);
        plugin.openMenu(event.getPlayer());
    }

    @EventHandler
    public void onTraderDamage(EntityDamageEvent event) {
        if (plugin.getActiveTrader().isEmpty()) return;
        if (!event.getEntity().getUniqueId().equals(plugin.getActiveTrader().get().getUniqueId())) return;
        // Damage is cancelled even when trader.invulnerable is false.
        event.setCancelled(true);
    }

    @EventHandler
    public void onTraderCombust(EntityCombustEvent event) {
        if (plugin.getActiveTrader().isEmpty()) return;
        if (!event.getEntity().getUniqueId().equals(plugin.getActiveTrader().get().getUniqueId())) return;
        event.setCancelled(true);
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof TraderInventoryHolder holder)) return;
        // Every click in the menu view is cancelled before any filtering, including clicks in the
        // player's own inventory, so no items can be moved.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (event.getClickedInventory() == null || event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;

        // Raw slots in the player's inventory are numbered from the menu size upward, and the
        // holder never maps them, so those clicks give null.
        TradeEntry entry = holder.get(event.getRawSlot());
        if (entry == null) return;

        plugin.tryPurchase(player, entry);
        // The menu is reopened after every attempt to refresh the counts; if the trader despawned,
        // the entries are empty and the new menu shows no trades.
        plugin.openMenu(player);
    }

}

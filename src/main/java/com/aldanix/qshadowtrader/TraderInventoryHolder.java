/*
 * Marks trader menu inventories and remembers which trade sits in each slot. TraderMenu fills the
 * map and sets the inventory, and TraderListener looks up a clicked raw slot to find its
 * TradeEntry.
 */
package com.aldanix.qshadowtrader;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class TraderInventoryHolder implements InventoryHolder {

    private final Map<Integer, TradeEntry> slotToTrade = new HashMap<>();
    private Inventory inventory;

    public void put(int slot, TradeEntry entry) {
        slotToTrade.put(slot, entry);
    }

    public TradeEntry get(int slot) {
        return slotToTrade.get(slot);
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

}

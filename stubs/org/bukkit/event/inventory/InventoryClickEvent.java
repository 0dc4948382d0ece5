// Bukkit API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final Inventory inventory;
    private final HumanEntity whoClicked;
    private final Inventory clickedInventory;
    private final ItemStack currentItem;
    private final int rawSlot;

    /**
     * All values are taken as given; nothing ties the clicked inventory to the raw slot, whereas
     * Bukkit derives it from the view.
     */
    public InventoryClickEvent(Inventory inventory, HumanEntity whoClicked, Inventory clickedInventory,
                               ItemStack currentItem, int rawSlot) {
        this.inventory = inventory;
        this.whoClicked = whoClicked;
        this.clickedInventory = clickedInventory;
        this.currentItem = currentItem;
        this.rawSlot = rawSlot;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public int getRawSlot() {
        return rawSlot;
    }

}

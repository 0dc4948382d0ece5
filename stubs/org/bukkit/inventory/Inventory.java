// Bukkit API stand-in.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {

    /**
     * Every item stacks to 64 in this stub, while Bukkit caps each stack at its material's own
     * maximum, such as 16 or 1.
     */
    private static final int MAX_STACK = 64;
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) return i;
        }
        return -1;
    }

    // Fills stacks of the same item first, then empty slots; what does not fit is returned.
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            int amount = add[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < items.length && amount > 0; slot++) {
                    if (pass == 0 ? !add[i].isSimilar(items[slot]) : items[slot] != null) continue;
                    if (items[slot] == null) items[slot] = copy(add[i], 0);
                    int moved = Math.min(amount, MAX_STACK - items[slot].getAmount());
                    items[slot].setAmount(items[slot].getAmount() + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) leftover.put(i, copy(add[i], amount));
        }
        return leftover;
    }

    private static ItemStack copy(ItemStack item, int amount) {
        ItemStack copy = new ItemStack(item.getType(), amount);
        copy.setItemMeta(item.getItemMeta());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("\"" + title + "\"");
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) out.append("\n  ").append(i).append(": ").append(items[i]);
        }
        return out.toString();
    }

}

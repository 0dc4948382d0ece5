// Bukkit API stand-in.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private int amount;
    // As on a server, the stack keeps its own copy of the meta and hands out copies.
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        this.meta = type.isAir() ? null : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public ItemMeta getItemMeta() {
        return meta == null ? null : new ItemMeta(meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (meta == null) return false;
        meta = itemMeta == null ? new ItemMeta() : new ItemMeta(itemMeta);
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        meta.addEnchant(enchantment, level, true);
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && String.valueOf(meta).equals(String.valueOf(other.meta));
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta == null ? "" : meta);
    }

}

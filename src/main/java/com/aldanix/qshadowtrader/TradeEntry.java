/*
 * Holds one configured trade and builds the item it hands out. toItemStack sets the name, lore,
 * model data, unbreakable state and flags on a copy of the meta, writes it back, and then adds
 * enchantments to the stack.
 */
package com.aldanix.qshadowtrader;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * lore is menu text whose limit placeholders TraderMenu fills in, while itemLore is set on the
 * item by toItemStack; limit caps purchases across all players for one trader.
 */
public record TradeEntry(String id,
                         Material material,
                         int amount,
                         int limit,
                         int chance,
                         List<String> lore,
                         List<String> commands,
                         String itemName,
                         List<String> itemLore,
                         Integer customModelData,
                         boolean unbreakable,
                         Map<String, Integer> enchantments,
                         List<String> itemFlags
) {

    public ItemStack toItemStack() {
        ItemStack stack = new ItemStack(material, amount);
        ItemMeta meta = stack.getItemMeta();
        // Without meta a plain stack of the material and amount is returned.
        if (meta == null) return stack;

        if (itemName != null && !itemName.isBlank()) {
            meta.setDisplayName(ColorUtil.colorize(itemName));
        }
        if (itemLore != null && !itemLore.isEmpty()) {
            meta.setLore(itemLore.stream().map(ColorUtil::colorize).toList());
        }
        if (customModelData != null) {
            meta.setCustomModelData(customModelData);
        }
        meta.setUnbreakable(unbreakable);
        if (itemFlags != null) {
            for (String rawFlag : itemFlags) {
                try {
                    // Names are upper-cased, so "hide_enchants" works; unknown names are skipped
                    // silently.
                    meta.addItemFlags(ItemFlag.valueOf(rawFlag.toUpperCase()));
                } catch (IllegalArgumentException ignored) {}
            }
        }
        // Meta is written back before enchanting, because a later setItemMeta with this copy would
        // drop enchantments added to the stack.
        stack.setItemMeta(meta);
        if (enchantments != null) {
            for (Map.Entry<String, Integer> e : enchantments.entrySet()) {
                // Keys are lower-cased and looked up in the minecraft namespace, so "SHARPNESS"
                // finds minecraft:sharpness; unknown keys are skipped.
                Enchantment enchantment = Enchantment.getByKey(NamespacedKey.minecraft(e.getKey().toLowerCase()));
                if (enchantment != null) {
                    // Levels below 1 become 1; the unsafe call allows levels above the vanilla
                    // maximum and any item type.
                    stack.addUnsafeEnchantment(enchantment, Math.max(1, e.getValue()));
                }
            }
        }
        return stack;
    }

}

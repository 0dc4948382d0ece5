// Bukkit API stand-in.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private boolean unbreakable;
    private final Set<ItemFlag> flags;
    private final Map<Enchantment, Integer> enchants;

    public ItemMeta() {
        flags = EnumSet.noneOf(ItemFlag.class);
        enchants = new LinkedHashMap<>();
    }

    public ItemMeta(ItemMeta other) {
        displayName = other.displayName;
        lore = other.lore;
        customModelData = other.customModelData;
        unbreakable = other.unbreakable;
        flags = EnumSet.copyOf(other.flags);
        enchants = new LinkedHashMap<>(other.enchants);
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(List.of(itemFlags));
    }

    /**
     * The restriction flag is ignored here and every level is stored, whereas Bukkit refuses
     * levels above the enchantment's maximum when the flag is false.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    @Override
    public String toString() {
        List<String> out = new ArrayList<>();
        if (displayName != null) out.add("name=\"" + displayName + "\"");
        if (lore != null) out.add("lore=" + lore);
        if (!enchants.isEmpty()) out.add("enchantments=" + enchants);
        if (!flags.isEmpty()) out.add("flags=" + flags);
        if (unbreakable) out.add("unbreakable");
        if (customModelData != null) out.add("custom-model-data=" + customModelData);
        return out.isEmpty() ? "" : " " + String.join(" ", out);
    }

}

// Bukkit API stand-in: some of the game's enchantments, found by their keys.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public record Enchantment(NamespacedKey key) {

    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    static {
        // Only these eight exist here; other vanilla keys give null, unlike Bukkit.
        for (String key : "efficiency fortune looting mending protection sharpness silk_touch unbreaking".split(" ")) {
            BY_KEY.put(NamespacedKey.minecraft(key), new Enchantment(NamespacedKey.minecraft(key)));
        }
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return key.key();
    }

}

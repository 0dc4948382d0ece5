// Bukkit API stand-in: a few of the game's materials.
package org.bukkit;

import java.util.Arrays;
import java.util.Locale;

/**
 * Other game materials are missing, so matchMaterial gives null where Bukkit finds them.
 */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR, WATER, LAVA,
    STONE(true), DIRT(true), GRASS_BLOCK(true), BEDROCK(true), BARRIER(true),
    DIAMOND, EMERALD, GOLD_INGOT, DIAMOND_SWORD, GOLDEN_APPLE, GOLDEN_CARROT, EXPERIENCE_BOTTLE;

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return name().endsWith("AIR");
    }

    public static Material matchMaterial(String name) {
        String wanted = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        return Arrays.stream(values()).filter(m -> m.name().equals(wanted)).findFirst().orElse(null);
    }

}

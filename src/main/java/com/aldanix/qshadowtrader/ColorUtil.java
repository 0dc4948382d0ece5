/*
 * Turns '&' color codes into chat color codes, treating null as an empty string.
 */
package com.aldanix.qshadowtrader;

import org.bukkit.ChatColor;

public final class ColorUtil {

    private ColorUtil() {}

    public static String colorize(String s) {
        return ChatColor.translateAlternateColorCodes('&', s == null ? "" : s);
    }

}

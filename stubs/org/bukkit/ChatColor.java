// Bukkit API stand-in.
package org.bukkit;

public final class ChatColor {

    private ChatColor() {}

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Keeps the code letter's case, unlike Bukkit, which lowercases it.
        return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9A-FK-ORXa-fk-orx])", "\u00a7");
    }

}

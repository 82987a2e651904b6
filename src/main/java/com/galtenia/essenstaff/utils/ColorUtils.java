/*
 * Turns config text into chat colours: each &#RRGGBB becomes a hex colour sequence first, then the
 * remaining & codes become § codes.
 */
package com.galtenia.essenstaff.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public final class ColorUtils {

    private static final Pattern HEX = Pattern.compile("&#([A-Fa-f0-9]{6})");

    private ColorUtils() {}

    // Traduce "&#RRGGBB" a color hexadecimal y los códigos "&" a "§"
    public static String format(String texto) {
        Matcher matcher = HEX.matcher(texto);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            // For example, "&#FF00FF" becomes "§x§F§F§0§0§F§F", as the staffstats test expects;
            // appendTail copies the unmatched rest.
            matcher.appendReplacement(sb, ChatColor.of("#" + matcher.group(1)).toString());
        }
        matcher.appendTail(sb);
        return ChatColor.translateAlternateColorCodes('&', sb.toString());
    }
}

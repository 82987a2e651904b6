// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit;

/** Only the colour-code stripping that the plug-in uses. */
public final class ChatColor {
    private ChatColor() {}

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)§[0-9a-fk-orx]", "");
    }
}

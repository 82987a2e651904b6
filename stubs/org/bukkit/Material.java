// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, BEDROCK, CHEST, ENDER_CHEST, ENDER_EYE, COMPASS, ENDER_PEARL, STICK, PLAYER_HEAD, FEATHER, BOOK, DIAMOND_SWORD;

    public static Material matchMaterial(String name) {
        try {
            // Unlike Bukkit, no "minecraft:" prefix or other whitespace is handled.
            return valueOf(name.toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

/*
 * Base class for the plug-in tests. Before each test it writes config.yml into a fresh temporary
 * data folder and loads the plug-in into a new test server. It then offers helpers for reading
 * messages, firing events, using staff tools and waiting on background work. restart reuses the
 * same folder, so files the plug-in saved are read again by the next load.
 */
package com.galtenia.essenstaff;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in from plugin.yml into the stand-in server, with its URLs on this machine. */
abstract class PluginTest {
    @TempDir
    Path data;
    Server server;

    @BeforeEach
    void start() throws Exception {
        // The update check goes to loopback port 1 and the webhook is empty, so tests make no
        // request beyond this machine.
        writeConfig("http://127.0.0.1:1/", "");
        restart();
    }

    void writeConfig(String updateUrl, String webhookUrl) throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            // replaceFirst rewrites only the first line for each key in the bundled config.yml.
            String yml = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceFirst("update-check-url: .*", "update-check-url: \"" + updateUrl + "\"")
                    .replaceFirst("webhook-url: .*", "webhook-url: \"" + webhookUrl + "\"");
            Files.writeString(data.resolve("config.yml"), yml);
        }
    }

    void restart() throws Exception {
        // Each call builds a new server over the same data folder.
        server = new Server(false);
        server.load(data.toFile());
    }

    Main plugin() { return Main.getInstance(); }

    void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    static String last(Player player) { return last(player.getMessages()); }

    static String last(List<String> messages) { return messages.get(messages.size() - 1); }

    <T extends Event> T call(T event) { return server.getPluginManager().callEvent(event); }

    /**
     * Selects the slot first, so the right-click uses the tool that staff mode placed there.
     */
    PlayerInteractEvent useTool(Player player, int slot) {
        player.getInventory().setHeldItemSlot(slot);
        return call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, player.getInventory().getItemInMainHand(), null, EquipmentSlot.HAND));
    }

    PlayerInteractEntityEvent useToolOn(Player player, int slot, Player target) {
        player.getInventory().setHeldItemSlot(slot);
        return call(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND));
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds, about 5 s, for results produced off the test
        // thread.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean(), "not reached in 5 s");
    }
}

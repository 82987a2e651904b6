/*
 * Checks /gstaff and /staffstats. /gstaff lists staff grouped by rank, with connection, server,
 * staff-mode and vanish state as each viewer may see them. /staffstats reports time spent in staff
 * mode, which must survive a restart.
 */
package com.galtenia.essenstaff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** /gstaff through LuckPerms and /staffstats. */
class StaffListTest extends PluginTest {

    private List<String> gstaff(CommandSender sender, List<String> received) throws InterruptedException {
        int before = received.size();
        server.dispatch(sender, "gstaff");
        // The reply arrives asynchronously; its closing rule line, starting with "\n---", marks
        // the end.
        await(() -> received.size() > before && ChatColor.stripColor(last(received)).startsWith("\n---"));
        // Returns only the lines added by this call, stripped of colour.
        return received.subList(before, received.size()).stream().map(ChatColor::stripColor).toList();
    }

    @Test
    void staffListGroupsByRankAndHidesVanished() throws InterruptedException {
        // Ana holds two rank groups but is listed once, under Owner.
        Player ana = server.join("Ana", "group.owner", "group.admin");
        // Bob joins and quits, so he is known but offline.
        server.quit(server.join("Bob", "group.mod"));
        Player carl = server.join("Carl", "group.mod", "staff.mode.use");
        // Carl enters staff mode and is therefore vanished.
        server.chat(carl, "/staff");
        Player viewer = server.join("Viewer", "essenstaff.use.gstaff");

        List<String> lines = gstaff(viewer, viewer.getMessages());
        // Viewer lacks staff.vanish.see, so vanished Carl is shown as offline, with staff mode and
        // vanish off.
        assertEquals(List.of("---------------------------------------", "          STAFF DEL SERVIDOR",
                "\n✦ Owner ✦",
                "» Ana - Conectado | Modalidad: lobby", "  ↳ Modo Staff: Desactivado | Vanish: Desactivado",
                "\n✦ Mod ✦",
                "» Bob - Desconectado | Modalidad: Ninguna", "  ↳ Modo Staff: Desactivado | Vanish: Desactivado",
                "» Carl - Desconectado | Modalidad: Ninguna", "  ↳ Modo Staff: Desactivado | Vanish: Desactivado",
                "\n---------------------------------------"), lines);

        // With staff.vanish.see, Carl's real state is shown.
        Player seer = server.join("Seer", "essenstaff.use.gstaff", "staff.vanish.see");
        assertTrue(gstaff(seer, seer.getMessages()).containsAll(List.of("» Carl - Conectado | Modalidad: lobby",
                "  ↳ Modo Staff: Activado | Vanish: Activado")));
        // The console receives the same number of lines as Viewer.
        assertEquals(lines.size(), gstaff(server.getConsoleSender(), server.getConsoleMessages()).size());

        server.chat(ana, "/gstaff");
        assertEquals("§cNo tienes permisos para usar esto.", last(ana));
    }

    @Test
    void staffStatsShowsTimeKeptAcrossRestarts() throws Exception {
        Player steve = server.join("Steve", "staff.mode.use");
        Player admin = server.join("Admin", "essenstaff.admin");
        server.chat(steve, "/staff");
        // 1100 ms floors to 1 s, so getFormattedTime gives "1s".
        Thread.sleep(1100);
        // The lowercase name still finds Steve.
        server.chat(admin, "/staffstats steve");
        assertEquals("§x§F§F§0§0§F§F[EssenStaff] §x§3§9§F§F§1§4Steve §fha moderado por: §e1s", last(admin));
        // Leaving staff mode adds the session to playtime.yml.
        server.chat(steve, "/staff");

        // Disabling and reloading over the same folder shows that the total is read back from
        // disk.
        server.disable();
        restart();
        server.dispatch(server.getConsoleSender(), "staffstats Steve");
        assertTrue(server.getConsoleMessages().get(0).endsWith("ha moderado por: §e1s"));

        server.dispatch(server.getConsoleSender(), "staffstats Nadie");
        assertEquals("§cEse jugador no existe o no tiene registros de actividad.", server.getConsoleMessages().get(1));
        server.dispatch(server.getConsoleSender(), "staffstats");
        assertEquals("§cUso: /staffstats <jugador>", server.getConsoleMessages().get(2));
        Player plain = server.join("Plain");
        server.chat(plain, "/staffstats Steve");
        assertEquals("§cNo tienes permisos para usar esto.", last(plain));
    }
}

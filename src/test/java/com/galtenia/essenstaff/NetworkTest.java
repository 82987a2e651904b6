/*
 * Checks the plug-in's cross-server behaviour: command registration, staff and operator chat,
 * reports with their clickable /atender button, the attend command, messages arriving from other
 * servers, and tab completion. forwarded reads outgoing plugin messages back from the server's
 * proxy log. fromOtherServer builds incoming ones in the Forward layout. Each test starts from a
 * fresh server and data folder set up by PluginTest.
 */
package com.galtenia.essenstaff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.nio.file.Files;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Load, staff and operator chat, reports, /atender and what the proxy forwards. */
class NetworkTest extends PluginTest {

    /** The proxy's Forward messages sent so far, each read back as [subchannel, target, channel, payload]. */
    private List<List<String>> forwarded() {
        // Decodes every message the plug-in has sent to the proxy, in send order.
        return server.getMessenger().getSentToProxy().stream().map(bytes -> {
            ByteArrayDataInput in = ByteStreams.newDataInput(bytes);
            String sub = in.readUTF();
            // Non-Forward messages carry one more string; for example, Connect gives ["Connect",
            // "survival"].
            if (!sub.equals("Forward")) return List.of(sub, in.readUTF());
            String target = in.readUTF(), channel = in.readUTF();
            // The short is the length of the forwarded data. It is skipped because the payload is
            // itself a writeUTF string with its own length.
            in.readShort();
            return List.of(sub, target, channel, in.readUTF());
        }).toList();
    }

    /**
     * Builds what the proxy delivers for a Forward: the channel name, the data length as a short,
     * then the data, here a single UTF payload. The message arrives through the player via.
     */
    private void fromOtherServer(Player via, String payload) {
        ByteArrayDataOutput inner = ByteStreams.newDataOutput();
        inner.writeUTF(payload);
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeUTF("EssenStaff");
        out.writeShort(inner.toByteArray().length);
        out.write(inner.toByteArray());
        server.getMessenger().deliver("BungeeCord", via, out.toByteArray());
    }

    @Test
    void loadSavesConfigAndRegistersEveryCommand() {
        assertTrue(Files.exists(data.resolve("config.yml")));
        // Dispatching from the console with no Unknown command reply shows that each name is
        // registered, the staffchat alias included.
        for (String command : List.of("staff", "freeze", "sc", "staffchat", "oc", "report", "atender", "gstaff", "staffstats")) {
            server.dispatch(server.getConsoleSender(), command);
        }
        assertFalse(server.getConsoleMessages().stream().anyMatch(m -> m.startsWith("Unknown command")));
    }

    @Test
    void staffAndOperatorChatReachHoldersConsoleAndNetwork() {
        // Steve holds both chat permissions, Mod only staff chat and Alex neither, so each
        // channel's audience can be told apart.
        Player steve = server.join("Steve", "staff.chat.sc", "staff.chat.oc");
        Player mod = server.join("Mod", "staff.chat.sc");
        Player alex = server.join("Alex");

        server.chat(steve, "/staffchat hola equipo");
        assertEquals("§d[StaffChat] §7[lobby] §fSteve§7: §dhola equipo", last(mod));
        server.chat(steve, "/oc solo ops");
        assertEquals("§4[OpChat] §7[lobby] §cSteve§7: §esolo ops", last(steve));
        // Mod's only message is the staff-chat line; the operator line reaches only holders of
        // staff.chat.oc.
        assertEquals(1, mod.getMessages().size()); // no OC without staff.chat.oc
        assertTrue(alex.getMessages().isEmpty());
        assertEquals(List.of("§d[StaffChat] §7[lobby] §fSteve§7: §dhola equipo", "§4[OpChat] §7[lobby] §cSteve§7: §esolo ops"), server.getConsoleMessages());
        // Each chat line is forwarded to ALL on the EssenStaff subchannel as
        // TYPE;server;sender;message.
        assertEquals(List.of(List.of("Forward", "ALL", "EssenStaff", "SC;lobby;Steve;hola equipo"),
                List.of("Forward", "ALL", "EssenStaff", "OC;lobby;Steve;solo ops")), forwarded());
    }

    @Test
    void chatRefusesWithoutPermissionOrMessage() {
        Player alex = server.join("Alex");
        Player steve = server.join("Steve", "staff.chat.sc", "staff.chat.oc");
        server.chat(alex, "/sc hola");
        assertEquals("§cNo tienes permisos para ejecutar esta acción.", last(alex));
        server.chat(alex, "/oc hola");
        assertEquals("§cNo tienes permisos para ejecutar esta acción.", last(alex));
        server.chat(steve, "/sc");
        assertEquals("§cDebes escribir un mensaje. Uso: /sc <mensaje>", last(steve));
        server.chat(steve, "/oc");
        assertEquals("§cDebes escribir un mensaje. Uso: /oc <mensaje>", last(steve));
        // A console sender produces no proxy message.
        server.dispatch(server.getConsoleSender(), "sc hola");
        assertTrue(forwarded().isEmpty());
    }

    @Test
    void reportGoesToReceiversWithAttendButton() {
        Player staff = server.join("Staff", "staff.report.receive");
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");

        // The quoted reason comes out as uses hacks, without the quotes.
        server.chat(bob, "/report Alex \"uses hacks\"");
        assertEquals("§aTu reporte ha sido enviado a los staffs conectados. ¡Gracias!", last(bob));
        // Neither the reporter nor the reported player receives the report component.
        assertTrue(alex.getComponents().isEmpty() && bob.getComponents().isEmpty());
        BaseComponent report = staff.getComponents().get(0);
        assertTrue(ChatColor.stripColor(report.toPlainText()).contains("NUEVO REPORTE [lobby]\nReportado: Alex por Bob\nRazón: uses hacks\n"));
        assertEquals("/atender lobby Alex", report.getExtra().get(0).getClickEvent().getValue());
        assertEquals("§4[Reporte] §7[lobby] §cBob reportó a Alex | Razón: uses hacks", server.getConsoleMessages().get(0));
        // The report payload joins the reported player and the reason with a colon: Alex:uses
        // hacks.
        assertEquals(List.of("Forward", "ALL", "EssenStaff", "REPORT;lobby;Bob;Alex:uses hacks"), forwarded().get(0));

        server.chat(bob, "/report Alex");
        assertEquals("§cUso: /report <jugador> <razón>", last(bob));
    }

    @Test
    void attendTeleportsHereOrAsksProxyToConnect() {
        Player staff = server.join("Staff", "staff.report.receive");
        Player alex = server.join("Alex");
        alex.teleport(alex.getLocation().add(100, 0, 5));

        // The server argument matches lobby regardless of case, so the staff member is teleported
        // to Alex's position.
        server.chat(staff, "/atender LOBBY Alex");
        assertEquals(alex.getLocation().getX(), staff.getLocation().getX());
        server.chat(staff, "/atender LOBBY Nadie");
        assertEquals("§c[EssenStaff] Jugador no encontrado o desconectado.", last(staff));

        // A different server name sends a Connect request to the proxy and tells the staff member
        // to use /tp on arrival.
        server.chat(staff, "/atender survival Alex");
        assertEquals(List.of("Connect", "survival"), forwarded().get(0));
        assertEquals(List.of("§e[EssenStaff] El reporte es en §6survival§e. Conectando...", "§aUsa §e/tp Alex §aal llegar."),
                staff.getMessages().subList(staff.getMessages().size() - 2, staff.getMessages().size()));

        server.chat(staff, "/atender survival");
        assertEquals("§cUso interno: /atender <servidor> <jugador>", last(staff));
        // Alex lacks staff.report.receive, which /atender requires.
        server.chat(alex, "/atender lobby Staff");
        assertEquals("§cNo tienes permisos para usar esto.", last(alex));
    }

    @Test
    void messagesFromOtherServersAreShownHere() {
        Player staff = server.join("Staff", "staff.chat.sc", "staff.report.receive");
        Player alex = server.join("Alex");

        // The semicolon inside the message survives, so only the first three separators split
        // fields.
        fromOtherServer(alex, "SC;survival;Mod;hola; qué tal");
        assertEquals("§d[StaffChat] §7[survival] §fMod§7: §dhola; qué tal", last(staff));
        fromOtherServer(alex, "OC;survival;Op;ops");
        // Staff lacks staff.chat.oc, so the operator line reaches only the console, after the
        // staff-chat line at index 0.
        assertEquals("§4[OpChat] §7[survival] §cOp§7: §eops", server.getConsoleMessages().get(1));
        assertEquals(1, staff.getMessages().size());

        fromOtherServer(alex, "REPORT;survival;Bob;Eve:spam");
        assertEquals("/atender survival Eve", staff.getComponents().get(0).getExtra().get(0).getClickEvent().getValue());
        assertEquals("§4[Reporte] §7[survival] §cBob reportó a Eve | Razón: spam", last(server.getConsoleMessages()));
        // A report payload without a colon produces no component.
        fromOtherServer(alex, "REPORT;survival;Bob;sin razón");
        assertEquals(1, staff.getComponents().size());
        // via only carries the messages and is shown none of them.
        assertTrue(alex.getMessages().isEmpty());
    }

    @Test
    void tabCompletionAsEachCompleterReturns() {
        Player staff = server.join("Staff", "staff.report.receive", "staff.freeze.use", "staff.chat.sc");
        server.join("Alex");
        Player plain = server.join("Bob");

        // report completes online names by prefix for the first argument, then reasons for the
        // second.
        assertEquals(List.of("Alex"), server.tabComplete(staff, "report Al"));
        assertEquals(List.of("Spam"), server.tabComplete(staff, "report Alex s"));
        // freeze lists every online player in join order to holders of staff.freeze.use, and
        // nothing to others.
        assertEquals(List.of("Staff", "Alex", "Bob"), server.tabComplete(staff, "freeze "));
        assertEquals(List.of(), server.tabComplete(plain, "freeze "));
        // atender offers nothing for the server argument but matches player names
        // case-insensitively in the second position.
        assertEquals(List.of(), server.tabComplete(staff, "atender "));
        assertEquals(List.of("Bob"), server.tabComplete(staff, "atender lobby b"));
        assertEquals(List.of("staffchat"), server.tabComplete(staff, "sc st"));
    }
}

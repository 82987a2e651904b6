/*
 * Receives staff traffic that the proxy forwards on the BungeeCord channel under the "EssenStaff"
 * subchannel. It unwraps the length-prefixed payload and splits it into type, server, player and
 * content. REPORT payloads become a configured multi-line header plus a clickable button that runs
 * /atender for the reported player; this is sent to holders of staff.report.receive and logged to
 * the console. SC payloads use the staff-chat format and permission, and any other type falls back
 * to the operator-chat format and staff.chat.oc. Chat lines are also printed to this server's
 * console.
 */
package com.galtenia.essenstaff.listeners;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;
import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.jetbrains.annotations.NotNull;

public class BungeeListener implements PluginMessageListener {

    @Override
    public void onPluginMessageReceived(@NotNull String channel, @NotNull Player player, byte[] message) {
        if (!channel.equals("BungeeCord")) {
            return;
        }

        ByteArrayDataInput in = ByteStreams.newDataInput(message);
        // The first UTF string is the subchannel. Forward delivers it followed by a short length
        // and that many bytes, matching what StaffChatCommand writes.
        String subchannel = in.readUTF();

        if (subchannel.equals("EssenStaff")) {
            short len = in.readShort();
            byte[] msgbytes = new byte[len];
            in.readFully(msgbytes);

            // The inner bytes hold one writeUTF string; any exception inside this block is printed
            // and the message is dropped.
            try (DataInputStream msgin = new DataInputStream(new ByteArrayInputStream(msgbytes))) {
                String payload = msgin.readUTF();

                // Partimos en 4 partes como máximo para que el contenido conserve sus ';'
                String[] parts = payload.split(";", 4);
                if (parts.length < 4) return;

                String tipo = parts[0];
                String servidor = parts[1];
                String jugador = parts[2];
                String contenido = parts[3];

                // --- SISTEMA DE REPORTES DE RED ---
                if (tipo.equalsIgnoreCase("REPORT")) {
                    // Report content is "reported:reason", split once, so the reason may hold ':'
                    // but the reported name may not; content without a ':' is dropped.
                    String[] reportData = contenido.split(":", 2);
                    if (reportData.length < 2) return;
                    String reportado = reportData[0];
                    String razon = reportData[1];

                    // 1. EL MENSAJE INICIAL (Header)
                    List<String> lineas = Main.getInstance().getConfig().getStringList("report-format.header");

                    // Unimos las líneas de la lista en un solo texto dejando un salto de línea tras cada una
                    StringBuilder sb = new StringBuilder();
                    // Each line gets a trailing newline, so the button lands on its own line after
                    // the header. If the config list is missing, getStringList gives an empty list
                    // and only the button shows.
                    for (String linea : lineas) {
                        sb.append(linea).append("\n");
                    }

                    // Placeholders are filled before ColorUtils.format, so '&' codes inside
                    // payload values are formatted too.
                    String headerRaw = sb.toString()
                            .replace("{server}", servidor)
                            .replace("{reporter}", jugador)
                            .replace("{reported}", reportado)
                            .replace("{reason}", razon);

                    headerRaw = ColorUtils.format(headerRaw);

                    // 2. EL BOTÓN
                    String botonRaw = ColorUtils.format(Main.getInstance().getConfig().getString("report-format.button", "&8« &7CLICKEA PARA &a&lATENDERLO &8»"));
                    // Here placeholders are filled after formatting, unlike the header. The hover
                    // only describes the command; the click action below is built separately from
                    // servidor and reportado.
                    String hoverRaw = ColorUtils.format(Main.getInstance().getConfig().getString("report-format.hover", "&7Ejecutar: &e/atender {server} {reported}"))
                            .replace("{server}", servidor)
                            .replace("{reported}", reportado);

                    // 3. CREACIÓN DE LOS COMPONENTES
                    TextComponent mensaje = new TextComponent(headerRaw); // Convierte el header completo
                    TextComponent boton = new TextComponent(botonRaw);    // Convierte el botón

                    boton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/atender " + servidor + " " + reportado));
                    boton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{ new Text(hoverRaw) }));

                    // The button becomes a child of the header component, so one send delivers
                    // both while only the button part carries the click and hover.
                    mensaje.addExtra(boton); // Pega el botón clickeable al final del header

                    // 4. ENVIAR A LOS STAFF
                    for (Player online : Bukkit.getOnlinePlayers()) {
                        if (online.hasPermission("staff.report.receive")) {
                            // Components need spigot().sendMessage; the plain sendMessage takes
                            // only strings.
                            online.spigot().sendMessage(mensaje);
                        }
                    }

                    // 5. LOG EN CONSOLA
                    String consoleMsg = Main.getInstance().getConfig().getString("report-format.console", "§4[Reporte] §7[{server}] §c{reporter} reportó a {reported} | Razón: {reason}")
                            .replace("{server}", servidor)
                            .replace("{reporter}", jugador)
                            .replace("{reported}", reportado)
                            .replace("{reason}", razon);
                    // The console fallback already uses '§' codes, and the result still goes
                    // through ColorUtils.format.
                    Bukkit.getConsoleSender().sendMessage(ColorUtils.format(consoleMsg));

                    // Returning here keeps a report from also going through the chat branch below.
                    return;
                }
                // --- CHAT NORMAL (SC / OC) ---
                String formato;
                String permiso;

                // Only "SC", ignoring case, is staff chat; every other type, not just OC, is
                // treated as operator chat.
                if (tipo.equalsIgnoreCase("SC")) {
                    formato = Main.getInstance().getConfig().getString("formats.staff-chat", "&d[StaffChat] &7[{server}] &f{player}&7: &d{message}");
                    permiso = "staff.chat.sc";
                } else {
                    // LEER EL FORMATO TEMPLATE DEL OPERATOR CHAT
                    formato = Main.getInstance().getConfig().getString("formats.operator-chat", "&4[OpChat] &7[{server}] &c{player}&7: &e{message}");
                    permiso = "staff.chat.oc";
                }

                // Same order as in StaffChatCommand: an '&' in the content also becomes a color
                // code.
                formato = formato
                        .replace("{server}", servidor)
                        .replace("{player}", jugador)
                        .replace("{message}", contenido)
                        .replace("&", "§"); // Traduce todos los colores antes de imprimir

                for (Player online : Bukkit.getOnlinePlayers()) {
                    if (online.hasPermission(permiso)) {
                        online.sendMessage(formato);
                    }
                }
                Bukkit.getConsoleSender().sendMessage(formato);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

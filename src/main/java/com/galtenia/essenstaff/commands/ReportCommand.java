/*
 * Files a player report with a target name and a reason of one or more words; the command itself
 * requires no permission. The report is forwarded to the other servers through the proxy on the
 * EssenStaff channel. It is also shown on this server as a clickable chat message to everyone
 * holding staff.report.receive. The button runs "/atender <server> <reported>", which
 * AttendReportCommand handles. Tab completion suggests online players first and then a fixed set
 * of reasons.
 */
package com.galtenia.essenstaff.commands;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReportCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(getMessage("messages.only-players", "§cSolo jugadores pueden ejecutar este comando."));
            return true;
        }

        Player player = (Player) sender;

        // At least two arguments are needed, so the reason is never empty and the cut below stays
        // within the joined string.
        if (args.length < 2) {
            player.sendMessage(getMessage("messages.report-usage", "§cUso: /report <jugador> <razón>"));
            return true;
        }

        String reportado = args[0];
        // Unimos todo lo que escribió después del nombre del jugador como la razón del reporte
        String razon = String.join(" ", args).substring(reportado.length() + 1).trim();

        // Remover comillas si las usaron al escribir la razón
        if (razon.startsWith("\"") && razon.endsWith("\"")) {
            // Quotes are removed only when the reason both starts and ends with one, so "\"Spam\""
            // becomes Spam.
            razon = razon.substring(1, razon.length() - 1);
        }

        String servidor = Main.getInstance().getConfig().getString("server-name", "Desconocido");

        // 1. Empaquetamos el reporte para enviarlo por toda la red de BungeeCord
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // The Forward request is the subchannel, the target "ALL", and the custom channel name,
        // followed by the length-prefixed payload.
        out.writeUTF("Forward");
        out.writeUTF("ALL");
        out.writeUTF("EssenStaff");

        ByteArrayOutputStream msgbytes = new ByteArrayOutputStream();
        DataOutputStream msgout = new DataOutputStream(msgbytes);
        try {
            // The payload is split by semicolons into type, server and reporter. Its last field
            // holds the reported name and the reason joined by a colon.
            msgout.writeUTF("REPORT;" + servidor + ";" + player.getName() + ";" + reportado + ":" + razon);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The short length prefix tells the receiving side how many payload bytes follow.
        out.writeShort(msgbytes.toByteArray().length);
        out.write(msgbytes.toByteArray());

        // 2. Enviar al cartero
        player.sendPluginMessage(Main.getInstance(), "BungeeCord", out.toByteArray());

        // 3. Llamamos al método para mostrarlo en el servidor local inmediatamente
        mostrarReporteLocal(servidor, player.getName(), reportado, razon);

        // This confirmation is sent without any reply from the proxy, because plugin messages are
        // fire-and-forget.
        player.sendMessage(getMessage("messages.report-sent", "§aTu reporte ha sido enviado a los staffs conectados. ¡Gracias!"));
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        // Returning null gives Bukkit's default online-player names for the first argument.
        if (args.length == 1) {
            return null; // Devuelve los nombres de los jugadores conectados
        } else if (args.length == 2) {
            // Podemos sugerir algunas razones comunes
            List<String> razones = Arrays.asList("Uso de hacks", "Tpakill", "Grifeo", "Spam", "Abuso de bugs");
            for (String r : razones) {
                // Case-insensitive prefix match; typing "sp" offers "Spam". Reasons are offered
                // only for the first word of the reason, and later arguments get an empty list.
                if (r.toLowerCase().startsWith(args[1].toLowerCase())) {
                    completions.add(r);
                }
            }
        }
        return completions;
    }

    // Este método lee tu config.yml, aplica los colores y arma el botón interactivo
    private void mostrarReporteLocal(String servidor, String reportador, String reportado, String razon) {

        // 1. Leemos las líneas de tu config y las unimos respetando los saltos de línea (\n)
        List<String> lineas = Main.getInstance().getConfig().getStringList("report-format.header");
        StringBuilder sb = new StringBuilder();
        for (String linea : lineas) {
            sb.append(linea).append("\n");
        }

        // Aplicamos las variables de texto
        String headerRaw = sb.toString()
                .replace("{server}", servidor)
                .replace("{reporter}", reportador)
                .replace("{reported}", reportado)
                .replace("{reason}", razon);

        // Traducimos los colores
        headerRaw = ColorUtils.format(headerRaw);

        // Configuración del Botón Interactivo
        String botonRaw = ColorUtils.format(Main.getInstance().getConfig().getString("report-format.button", "&8« &7CLICKEA PARA &a&lATENDERLO &8»"));
        // The hover is formatted first and filled in afterwards, so the server and reported names
        // appear as typed.
        String hoverRaw = ColorUtils.format(Main.getInstance().getConfig().getString("report-format.hover", "&7Ejecutar: &e/atender {server} {reported}"))
                .replace("{server}", servidor)
                .replace("{reported}", reportado);

        // 2. Armado del mensaje
        TextComponent mensaje = new TextComponent(headerRaw);

        TextComponent boton = new TextComponent(botonRaw);
        // Clicking makes the staff member's client run the attend command with this report's
        // server and target.
        boton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/atender " + servidor + " " + reportado));
        // The hover wraps the text in a Text content array as the newer HoverEvent constructor
        // requires.
        boton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text(hoverRaw)}));

        // The button is added as a child of the header component, so both reach the client as a
        // single chat message.
        mensaje.addExtra(boton);

        // 3. Envío a los jugadores
        for (Player online : Bukkit.getOnlinePlayers()) {
            // This is the same permission AttendReportCommand checks, so anyone shown the button
            // can also use it.
            if (online.hasPermission("staff.report.receive")) {
                online.spigot().sendMessage(mensaje);
            }
        }

        // 4. Consola
        String consoleMsg = getMessage("report-format.console", "§4[Reporte] §7[{server}] §c{reporter} reportó a {reported} | Razón: {reason}")
                .replace("{server}", servidor)
                .replace("{reporter}", reportador)
                .replace("{reported}", reportado)
                .replace("{reason}", razon);

        // The console gets a plain one-line version, because it cannot use a clickable component.
        Bukkit.getConsoleSender().sendMessage(consoleMsg);
    }

    /**
     * Reads the config path, falls back to def when the path is absent, and translates colour
     * codes.
     */
    private String getMessage(String path, String def) {
        String texto = Main.getInstance().getConfig().getString(path, def);
        return ColorUtils.format(texto);
    }
}

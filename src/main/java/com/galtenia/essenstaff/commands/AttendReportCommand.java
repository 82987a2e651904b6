/*
 * Handles the command that ReportCommand's clickable button runs, taking a server name and a
 * player name. A player with staff.report.receive is teleported to the named player when the
 * server matches this server's configured server-name. Otherwise the player is moved to that
 * server through the proxy's BungeeCord plugin-message channel. Message texts come from config,
 * falling back to built-in defaults, and are colour-formatted by getMessage.
 */
package com.galtenia.essenstaff.commands;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttendReportCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Non-players get no reply at all; returning true keeps Bukkit from printing the usage
        // text.
        if (!(sender instanceof Player player)) return true;

        // Verificamos el permiso para recibir reportes
        if (!player.hasPermission("staff.report.receive")) {
            player.sendMessage(getMessage("messages.no-permission", "§cNo tienes permisos para usar esto."));
            return true;
        }

        // Exactly two arguments are expected, server first and then player, which is the order the
        // report button writes them in: "/atender {server} {reported}".
        if (args.length != 2) {
            player.sendMessage(getMessage("messages.attend-usage", "§cUso interno: /atender <servidor> <jugador>"));
            return true;
        }

        String targetServer = args[0];
        String targetPlayer = args[1];
        // The comparison below ignores case, so a configured "Survival" matches a typed
        // "survival". When server-name is missing, the current server counts as "Desconocido".
        String currentServer = Main.getInstance().getConfig().getString("server-name", "Desconocido");

        // LA LÓGICA PRINCIPAL: ¿Aquí o en otro servidor?
        if (targetServer.equalsIgnoreCase(currentServer)) {
            // The lookup only sees players on this server, which is why the local branch needs no
            // proxy traffic.
            Player target = Bukkit.getPlayer(targetPlayer);
            if (target == null || !target.isOnline()) {
                player.sendMessage(getMessage("messages.player-not-found", "§c[EssenStaff] Jugador no encontrado o desconectado."));
                return true;
            }
            player.sendMessage(getMessage("messages.attend-local", "§a[EssenStaff] El jugador está en tu servidor. Teletransportando..."));
            player.teleport(target);
        } else {
            // The placeholders are replaced after colour formatting, so the server and player
            // names appear exactly as they were typed.
            String connectingMsg = getMessage("messages.attend-connecting", "§e[EssenStaff] El reporte es en §6{server}§e. Conectando...");
            player.sendMessage(connectingMsg.replace("{server}", targetServer));

            String reminderMsg = getMessage("messages.attend-reminder", "§aUsa §e/tp {player} §aal llegar.");
            player.sendMessage(reminderMsg.replace("{player}", targetPlayer));

            // Enviamos al staff al nuevo servidor usando el canal nativo de BungeeCord
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("Connect");
            out.writeUTF(targetServer);

            player.sendPluginMessage(Main.getInstance(), "BungeeCord", out.toByteArray());
        }
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        // An empty list suppresses suggestions for senders who lack the permission.
        if (!sender.hasPermission("staff.report.receive")) return completions;

        if (args.length == 1) {
            // Sin sugerencias para el nombre del servidor
            return completions;
        } else if (args.length == 2) {
            // Autocompletar con los jugadores conectados en este servidor
            return null;
        }
        return completions;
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

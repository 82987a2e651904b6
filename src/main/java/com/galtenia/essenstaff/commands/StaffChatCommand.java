/*
 * Implements the /sc staff chat command. A player with staff.chat.sc has their arguments joined
 * into one message, which is formatted from config and shown to every local holder of that
 * permission and to the console. The same message is then forwarded across the proxy as a
 * "SC;server;player;message" plugin message for other servers to render. Tab completion offers
 * only the words "sc" and "staffchat", and only to permitted senders. All texts come from the
 * plugin config, with hardcoded fallbacks.
 */
package com.galtenia.essenstaff.commands;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StaffChatCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // 1. Seguridad: Solo jugadores
        if (sender instanceof Player player) {

            // 2. Verificar permiso
            if (!player.hasPermission("staff.chat.sc")) {
                player.sendMessage(getMessage("messages.no-permission", "&cNo tienes permisos para ejecutar esta acción."));
                return true;
            }

            // 3. Verificar que haya un mensaje
            if (args.length == 0) {
                player.sendMessage(getMessage("messages.sc-usage", "&cDebes escribir un mensaje. Uso: /sc <mensaje>"));
                return true;
            }

            // 4. Unir todos los argumentos en un solo texto
            String mensaje = String.join(" ", args);
            // server-name labels this server in both the local line and the network payload,
            // falling back to "Desconocido".
            String servidor = Main.getInstance().getConfig().getString("server-name", "Desconocido");
            String jugador = player.getName();

            // 5. Formato Personalizado desde Config
            String formatoLocal = Main.getInstance().getConfig().getString("formats.staff-chat",
                    "&d[StaffChat] &7[{server}] &f{player}&7: &d{message}");

            // Placeholders are filled before '&' becomes '§', so an '&' typed in the message also
            // turns into a color code; e.g. "&aHola" is shown green.
            formatoLocal = formatoLocal
                    .replace("{server}", servidor)
                    .replace("{player}", jugador)
                    .replace("{message}", mensaje)
                    .replace("&", "§"); // Traduce los colores

            // 6. Enviar a todos los staff DE ESTE SERVIDOR
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.hasPermission("staff.chat.sc")) {
                    online.sendMessage(formatoLocal);
                }
            }

            // Mostrar en la consola del servidor
            Bukkit.getConsoleSender().sendMessage(formatoLocal);

            // 7. Enviar a TODA la red usando BungeeCord
            String payload = "SC;" + servidor + ";" + jugador + ";" + mensaje;

            // The payload uses ';' separators and BungeeListener splits it into at most four
            // parts, so only the message part may contain ';'.
            try {
                ByteArrayDataOutput out = ByteStreams.newDataOutput();
                // The Forward subchannel with target "ALL" asks the proxy to relay the bytes to
                // the servers under the "EssenStaff" subchannel; this order must match what
                // BungeeListener reads.
                out.writeUTF("Forward");
                out.writeUTF("ALL");
                out.writeUTF("EssenStaff");

                // The payload gets its own writeUTF stream so it can be prefixed with its byte
                // length as a short, the framing that BungeeListener reads back with readShort and
                // readFully.
                ByteArrayOutputStream msgbytes = new ByteArrayOutputStream();
                DataOutputStream msgout = new DataOutputStream(msgbytes);
                msgout.writeUTF(payload);

                out.writeShort(msgbytes.toByteArray().length);
                out.write(msgbytes.toByteArray());

                // Plugin messages travel over a player's connection, so the sending player carries
                // this one.
                player.sendPluginMessage(Main.getInstance(), "BungeeCord", out.toByteArray());

            } catch (Exception e) {
                // A failure here only affects other servers, since the local broadcast above has
                // already been sent.
                player.sendMessage(getMessage("messages.network-error", "&cError de red al intentar enviar el mensaje."));
                Main.getInstance().getLogger().log(Level.SEVERE, "Error de red al intentar enviar el mensaje de StaffChat", e);
            }

            return true;
        }

        sender.sendMessage(getMessage("messages.only-players", "&cEste comando solo puede ser usado por jugadores."));
        return true;
    }

    // --- AUTOCOMPLETADO (TAB) ---
    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        // An empty list, not null, is returned when nothing applies, so no names are suggested.
        List<String> completions = new ArrayList<>();

        // Si no tiene permiso, no le mostramos nada al presionar TAB
        if (!sender.hasPermission("staff.chat.sc")) {
            return completions;
        }

        // args.length == 1 significa que está escribiendo justo después de "/sc " o "/staffchat "
        if (args.length == 1) {
            List<String> sugerencias = Arrays.asList("sc", "staffchat");
            for (String s : sugerencias) {
                if (s.toLowerCase().startsWith(args[0].toLowerCase())) {
                    completions.add(s);
                }
            }
        }

        return completions;
    }

    // Ayudante para leer y traducir colores desde config
    private String getMessage(String path, String def) {
        String texto = Main.getInstance().getConfig().getString(path, def);
        return ColorUtils.format(texto);
    }
}

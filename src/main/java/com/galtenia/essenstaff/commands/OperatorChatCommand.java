package com.galtenia.essenstaff.commands;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /oc <message> is operator chat. It is shown on this server and forwarded through the proxy to the
 * other servers.
 */
public class OperatorChatCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(getMessage("messages.only-players", "&cEste comando solo puede ser usado por jugadores."));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("staff.chat.oc")) {
            player.sendMessage(getMessage("messages.no-permission", "&cNo tienes permisos para ejecutar esta acción."));
            return true;
        }
        // 1. Verificación de argumentos
        if (args.length == 0) {
            player.sendMessage(getMessage("messages.oc-usage", "&cDebes escribir un mensaje. Uso: /oc <mensaje>"));
            return true;
        }

        // Unimos todo el mensaje escrito en una sola línea
        String mensaje = String.join(" ", args);
        // Servers are identified by the configured "server-name", both in the line and in the
        // payload.
        String servidor = Main.getInstance().getConfig().getString("server-name", "Desconocido");
        String jugador = player.getName();

        // 2. Formatear el mensaje según el config.yml
        String formatoLocal = Main.getInstance().getConfig().getString("formats.operator-chat", "&4[OpChat] &7[{server}] &c{player}&7: &e{message}");
        // The & to § swap runs after substitution, so & codes typed in the message also become
        // colours.
        formatoLocal = formatoLocal.replace("{server}", servidor)
                .replace("{player}", jugador)
                .replace("{message}", mensaje)
                .replace("&", "§");

        // 3. Enviar a todos los operadores en ESTE servidor
        for (Player online : Bukkit.getOnlinePlayers()) {
            // The same permission gates sending and receiving.
            if (online.hasPermission("staff.chat.oc")) {
                online.sendMessage(formatoLocal);
            }
        }

        // 4. Enviar a la consola local
        Bukkit.getConsoleSender().sendMessage(formatoLocal);

        // 5. Enviar la "carta" a través del Proxy
        // Usamos "ALL" para que el Proxy le entregue la carta a todos los demás servidores
        String payload = "OC;" + servidor + ";" + jugador + ";" + mensaje;

        // Forward layout: subchannel, target "ALL", channel "EssenStaff", then a short byte length
        // and the inner bytes, so receivers read exactly the payload. The payload carries the raw
        // message, not the formatted line.
        try {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("Forward");
            out.writeUTF("ALL");
            out.writeUTF("EssenStaff"); // Nuestro canal

            ByteArrayOutputStream msgbytes = new ByteArrayOutputStream();
            DataOutputStream msgout = new DataOutputStream(msgbytes);
            msgout.writeUTF(payload); // Escribimos la información
            // The length counts writeUTF's 2-byte prefix plus the encoded text. For example,
            // "OC;a;b;c" is 8 characters and 10 bytes.
            out.writeShort(msgbytes.toByteArray().length);
            out.write(msgbytes.toByteArray());

            player.sendPluginMessage(Main.getInstance(), "BungeeCord", out.toByteArray());
        } catch (Exception e) {
            // Only the sender is told of the failure. Local delivery above has already happened.
            player.sendMessage(getMessage("messages.network-error", "&cError de red al intentar enviar el mensaje."));
            e.printStackTrace();
        }

        return true;
    }
    private String getMessage(String path, String def) {
        String texto = Main.getInstance().getConfig().getString(path, def);
        return ColorUtils.format(texto);
    }
}

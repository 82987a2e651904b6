/*
 * Reports how long a named player has moderated. A sender with essenstaff.admin gives a name,
 * which is resolved to an OfflinePlayer. Its UUID is looked up in the PlaytimeManager, and the
 * formatted time is placed into a configured message. A player with no recorded time who has never
 * joined and is not online is reported as not found.
 */
package com.galtenia.essenstaff.commands;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class StaffStatsCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {

        // 1. Verificar permiso
        if (!sender.hasPermission("essenstaff.admin")) {
            sender.sendMessage(getMessage("messages.no-permission", "&cNo tienes permisos para usar esto."));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(getMessage("messages.stats-usage", "&cUso: /staffstats <jugador>"));
            return true;
        }

        // Lookup is by name, and Bukkit returns an OfflinePlayer even for a name that never
        // joined, which is why existence is checked below rather than by null.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);

        // 2. Pedir el tiempo al PlaytimeManager por UUID
        String formattedTime = Main.getInstance().getPlaytimeManager().getFormattedTime(target.getUniqueId());

        // 3. Validar si el jugador existe en el registro
        if (formattedTime.equals("0s") && !target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage(getMessage("messages.stats-player-not-found", "&cEse jugador no existe o no tiene registros de actividad."));
            return true;
        }

        // 4. Mandar mensaje con tu estética
        String msg = getMessage("messages.stats-format", "&#FF00FF[EssenStaff] &#39FF14{player} &fha moderado por: &e{time}")
                .replace("{player}", target.getName() != null ? target.getName() : args[0])
                .replace("{time}", formattedTime);

        sender.sendMessage(msg);

        return true;
    }

    // Tu función ayudante de mensajes
    private String getMessage(String path, String def) {
        String texto = Main.getInstance().getConfig().getString(path, def);
        return ColorUtils.format(texto);
    }
}

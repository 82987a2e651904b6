/*
 * Handles the staff mode command. Players holding staff.mode.use have the toggle handed to the
 * StaffManager kept by Main. Others get a configured denial, and non-players get a players-only
 * message. Every path returns true, so the usage line is never shown.
 */
package com.galtenia.essenstaff.commands;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffModeCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (sender instanceof Player) {
            Player player = (Player) sender;

            // Verificamos si el jugador tiene permiso
            if (!player.hasPermission("staff.mode.use")) {
                player.sendMessage(getMessage("messages.no-permission", "&cNo tienes permisos para ejecutar esta acción."));
                return true;
            }

            // Llamamos al StaffManager global que guardamos en Main
            Main.getInstance().getStaffManager().toggleStaffMode(player);
            return true;
        }

        sender.sendMessage(getMessage("messages.only-players", "&cEste comando solo puede ser usado por jugadores."));
        return true;
    }

    // Ayudante para leer y traducir colores desde config
    private String getMessage(String path, String def) {
        String texto = Main.getInstance().getConfig().getString(path, def);
        return ColorUtils.format(texto);
    }
}

/*
 * Freezes or unfreezes an online player named in the single argument by calling the staff
 * manager's toggleFreeze with the target and the acting staff member. The protection checks run
 * only when the target is not already frozen. An immune or staff target who is already frozen can
 * therefore be released by anyone holding staff.freeze.use. Tab completion offers online player
 * names for the first argument.
 */
package com.galtenia.essenstaff.commands;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;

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

public class FreezeCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Este comando es solo para jugadores.");
            return true;
        }

        if (!player.hasPermission("staff.freeze.use")) {
            player.sendMessage(getMessage("messages.no-permission", "§cNo tienes permisos para usar esto."));
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(getMessage("messages.freeze-usage", "§cUso: /freeze <jugador>"));
            return true;
        }

        // The name is resolved only among players on this server.
        Player target = Bukkit.getPlayer(args[0]);

        if (target == null || !target.isOnline()) {
            player.sendMessage(getMessage("messages.player-not-found", "§c[EssenStaff] Jugador no encontrado o desconectado."));
            return true;
        }

        // The frozen state is read before the protections, so the checks below guard only the
        // freezing direction.
        boolean isAlreadyFrozen = Main.getInstance().getStaffManager().isFrozen(target);

        if (!isAlreadyFrozen) {
            // 1. PROTECCIÓN DE INMUNIDAD
            List<String> inmunes = Main.getInstance().getConfig().getStringList("immune-staff");
            for (String inmune : inmunes) {
                if (target.getName().equalsIgnoreCase(inmune)) {
                    player.sendMessage(getMessage("messages.cannot-freeze-immune", "§c[EssenStaff] ¡No puedes hacerle eso al jefe! Este jugador es inmune."));
                    return true; // ¡Cortamos la ejecución aquí!
                }
            }

            // 2. PROTECCIÓN DE STAFF NORMAL
            if (target.hasPermission("staff.mode.use") && !player.hasPermission("staff.admin")) {
                player.sendMessage(getMessage("messages.cannot-freeze-staff", "§c[EssenStaff] No puedes congelar a otro miembro del Staff."));
                return true;
            }
        }

        // Ejecutamos el congelamiento / descongelamiento
        Main.getInstance().getStaffManager().toggleFreeze(target, player);
        return true;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        // Senders without staff.freeze.use get no suggestions.
        if (!sender.hasPermission("staff.freeze.use")) return completions;

        if (args.length == 1) {
            // Returning null makes Bukkit fall back to its default list of online player names.
            return null; // Devuelve los nombres de los jugadores conectados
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

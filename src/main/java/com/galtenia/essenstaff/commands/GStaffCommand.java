/*
 * Prints a staff roster grouped by rank. Each top-level key under staff-ranks is treated as a
 * LuckPerms group name, and its value as the display text for that group. LuckPerms is searched
 * for every stored user who inherits the group, and each user gets two status lines. The header
 * and title are sent right away; the searches run inside CompletableFuture.runAsync, so the
 * blocking join calls stay off the calling thread. Online status is known only for players on this
 * server, and vanished players look offline to senders without staff.vanish.see.
 */
package com.galtenia.essenstaff.commands;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.matcher.NodeMatcher;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class GStaffCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!sender.hasPermission("essenstaff.use.gstaff")) {
            sender.sendMessage(getMessage("messages.no-permission", "&cNo tienes permisos para usar esto."));
            return true;
        }

        // Both values are read before the async task starts, so every line of the roster uses the
        // sender's permission and the server name as they were when the command ran.
        final boolean senderCanSeeVanish = sender.hasPermission("staff.vanish.see");
        final String currentServerName = ColorUtils.format(Main.getInstance().getConfig().getString("server-name", "Desconocido"));

        sender.sendMessage(getMessage("messages.gstaff-header", "&8&m---------------------------------------"));
        sender.sendMessage(getMessage("messages.gstaff-title", "          &#FF00FF&lSTAFF DEL SERVIDOR"));

        CompletableFuture.runAsync(() -> {
            try {
                LuckPerms luckPerms = LuckPermsProvider.get();
                // Holds the UUIDs already listed. A user who inherits several configured groups
                // appears only once, under the first group in key order.
                Set<UUID> alreadyPrinted = new HashSet<>();
                ConfigurationSection staffRanksSection = Main.getInstance().getConfig().getConfigurationSection("staff-ranks");

                // getKeys(false) returns only the direct children of staff-ranks, so nested keys
                // are not treated as groups.
                for (String groupName : staffRanksSection.getKeys(false)) {

                    // Matches inheritance nodes for exactly this group. searchAll maps each
                    // matching user's UUID to the nodes found, and join blocks until LuckPerms
                    // answers.
                    NodeMatcher<InheritanceNode> matcher = NodeMatcher.key(InheritanceNode.builder(groupName).build());
                    Map<UUID, Collection<InheritanceNode>> results = luckPerms.getUserManager().searchAll(matcher).join();

                    // A rank header is printed only if the group has at least one user not already
                    // listed. For example, if every member of the second group also belongs to the
                    // first, the second header is skipped.
                    boolean hasValidStaff = false;
                    for (UUID uuid : results.keySet()) {
                        if (!alreadyPrinted.contains(uuid)) {
                            hasValidStaff = true;
                            break;
                        }
                    }

                    if (hasValidStaff) {
                        // When the group has no display text, the raw group name in gray is used.
                        String rankDisplayRaw = Main.getInstance().getConfig().getString("staff-ranks." + groupName, "&7" + groupName);
                        String rankDisplay = ColorUtils.format(rankDisplayRaw);
                        sender.sendMessage(getMessage("messages.gstaff-rank-header", "\n&d✦ {rank} &d✦").replace("{rank}", rankDisplay));

                        for (UUID uuid : results.keySet()) {
                            if (alreadyPrinted.contains(uuid)) continue;
                            // The UUID is marked as printed before the name check. A user whose
                            // name is unknown is therefore skipped here and is not tried again
                            // under a later group.
                            alreadyPrinted.add(uuid);

                            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(uuid);
                            String staffName = offlinePlayer.getName();
                            // getName returns null when this server has no record of the player's
                            // name, and such entries are left out.
                            if (staffName == null) continue;

                            String status;
                            String server;
                            String staffModeStatus;
                            String vanishStatus;
                            // getPlayer returns a value only when the player is connected to this
                            // server. Staff on other servers behind the proxy are shown as offline
                            // with server "Ninguna".
                            Player staffPlayer = offlinePlayer.getPlayer(); // Obtenemos al jugador si está conectado en este servidor

                            // --- LÓGICA PRINCIPAL DE VISIBILIDAD DE STATUS ---
                            if (staffPlayer != null && staffPlayer.isOnline()) {
                                boolean isVanished = Main.getInstance().getStaffManager().isVanished(staffPlayer);
                                boolean isInStaffMode = Main.getInstance().getStaffManager().isInStaffMode(staffPlayer);

                                // Si está en vanish y el jugador que escribió /gstaff NO tiene permiso para ver vanish
                                if (isVanished && !senderCanSeeVanish) {
                                    // MOSTRAMOS COMO DESCONECTADO
                                    status = getMessage("messages.gstaff-offline", "&cDesconectado");
                                    // A hidden vanished player gets exactly the same four values
                                    // as an offline one, so the roster does not reveal them.
                                    server = "Ninguna";
                                    staffModeStatus = getMessage("messages.gstaff-inactive", "&cDesactivado");
                                    vanishStatus = getMessage("messages.gstaff-inactive", "&cDesactivado");
                                } else {
                                    // MOSTRAMOS COMO CONECTADO (Visible o Vanish revelado)
                                    status = getMessage("messages.gstaff-online", "&aConectado");
                                    // Only players online here reach this branch, so their server
                                    // is always the local server-name.
                                    server = currentServerName;
                                    staffModeStatus = isInStaffMode ? getMessage("messages.gstaff-active", "&aActivado") : getMessage("messages.gstaff-inactive", "&cDesactivado");
                                    vanishStatus = isVanished ? getMessage("messages.gstaff-active", "&aActivado") : getMessage("messages.gstaff-inactive", "&cDesactivado");
                                }
                            } else {
                                // No está conectado en este servidor
                                status = getMessage("messages.gstaff-offline", "&cDesconectado");
                                server = "Ninguna";
                                staffModeStatus = getMessage("messages.gstaff-inactive", "&cDesactivado");
                                vanishStatus = getMessage("messages.gstaff-inactive", "&cDesactivado");
                            }

                            // Each staff member takes two lines: name, status and server first,
                            // then staff mode and vanish state.
                            String line1 = getMessage("messages.gstaff-format-line1", "&8» &#39FF14{player} &f- {status} &8| &7Modalidad: &a{server}")
                                    .replace("{player}", staffName)
                                    .replace("{status}", status)
                                    .replace("{server}", server);

                            String line2 = getMessage("messages.gstaff-format-line2", "&8  ↳ &7Modo Staff: {staffmode} &8| &7Vanish: {vanish}")
                                    .replace("{staffmode}", staffModeStatus)
                                    .replace("{vanish}", vanishStatus);

                            sender.sendMessage(line1);
                            sender.sendMessage(line2);
                        }
                    }
                }
                // The footer is sent only after every group has been processed; an exception
                // earlier skips it.
                sender.sendMessage(getMessage("messages.gstaff-footer", "\n&8&m---------------------------------------"));

            } catch (Exception e) {
                // Any failure, such as an error from a LuckPerms search, ends the listing with
                // this single message. Lines already sent stay in the sender's chat.
                sender.sendMessage("§c[EssenStaff] Ocurrió un error al contactar la base de datos de LuckPerms.");
                Main.getInstance().getLogger().log(Level.SEVERE, "Error contactando a LuckPerms", e);
            }
        });
        return true;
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

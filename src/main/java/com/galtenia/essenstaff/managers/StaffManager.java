/*
 * Holds the in-memory staff state, all keyed by UUID: who is in staff mode with their saved
 * inventory, who is vanished, who is frozen and what each staff member is inspecting. Entering
 * staff mode stores and clears the inventory, hands out the configured tools, turns on flight and
 * vanish, and opens a playtime session; leaving undoes each step. The set of players in staff mode
 * is also kept in staffmode.yml, rewritten on every toggle, so restoreStaffModeOnJoin can put
 * those players back into it. Every message is read from a config path with a built-in default and
 * then passes through ColorUtils.
 */
package com.galtenia.essenstaff.managers;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StaffManager {

    // Herramientas del Modo Staff: clave en "staff-items", material, nombre y slot por defecto
    private record Herramienta(String clave, Material material, String nombre, int slot) {}

    /**
     * These defaults apply where staff-items has no entry for a tool; material, name and slot can
     * each be overridden on their own.
     */
    private static final List<Herramienta> HERRAMIENTAS = List.of(
            new Herramienta("vanish", Material.ENDER_EYE, "&a» Vanish: ACTIVADO «", 0),
            new Herramienta("compass", Material.COMPASS, "&b» Atravesar Paredes «", 1),
            new Herramienta("randomtp", Material.ENDER_PEARL, "&d» TP Aleatorio «", 2),
            new Herramienta("invsee", Material.CHEST, "&6» Revisar Inventario «", 3),
            new Herramienta("endersee", Material.ENDER_CHEST, "&5» Revisar EnderChest «", 4),
            new Herramienta("freeze", Material.STICK, "&e» Congelar Jugador «", 5),
            new Herramienta("inspect", Material.PLAYER_HEAD, "&3» Info. del Jugador «", 6));

    private final Main plugin;

    // Inventario guardado de cada jugador en Modo Staff (estar aquí = estar en Modo Staff)
    private final Map<UUID, ItemStack[]> inventarios = new HashMap<>();
    /**
     * UUIDs of players hidden from every viewer without staff.vanish.see.
     */
    private final Set<UUID> vanished = new HashSet<>();
    /**
     * Only records the flag; nothing in this class acts on it.
     */
    private final Set<UUID> frozen = new HashSet<>();
    /**
     * Maps a staff UUID to the target string given to setAuditando.
     */
    private final Map<UUID, String> auditando = new HashMap<>();

    // Quién está en Modo Staff, guardado para devolvérselo al entrar de nuevo
    private final File archivo;
    /**
     * Player UUIDs as strings; the LinkedHashSet keeps the file's order and drops duplicates.
     */
    private final Set<String> guardados;

    public StaffManager(Main plugin) {
        this.plugin = plugin;
        this.archivo = new File(plugin.getDataFolder(), "staffmode.yml");
        // A missing file or key yields an empty list, so nobody is restored.
        this.guardados = new LinkedHashSet<>(YamlConfiguration.loadConfiguration(archivo).getStringList("staff-mode"));
    }

    // ==========================================
    // MODO STAFF
    // ==========================================
    public void toggleStaffMode(Player player) {
        UUID uuid = player.getUniqueId();
        // Whether the player has an entry in inventarios decides which way the toggle goes.
        if (isInStaffMode(player)) {
            salirDeStaffMode(player);
            guardarEstado(uuid, false);
            player.sendMessage(getMessage("messages.staff-mode-disabled", "&#FF00FF[EssenStaff] &cModo Staff desactivado."));
            return;
        }

        // Guardamos el inventario (incluida la armadura) y lo vaciamos
        inventarios.put(uuid, player.getInventory().getContents());
        player.getInventory().clear();
        darHerramientas(player);

        player.setAllowFlight(true);
        player.setFlying(true);
        toggleVanish(player); // fuera del Modo Staff nadie está en vanish

        // Opens the playtime session that salirDeStaffMode closes.
        plugin.getPlaytimeManager().iniciarSesion(uuid);
        guardarEstado(uuid, true);
        player.sendMessage(getMessage("messages.staff-mode-enabled", "&#FF00FF[EssenStaff] &aModo Staff activado."));
    }

    public boolean isInStaffMode(Player player) {
        return inventarios.containsKey(player.getUniqueId());
    }

    // Deshace el Modo Staff: inventario de vuelta, sin vuelo ni vanish, y se cierra la sesión de tiempo
    private void salirDeStaffMode(Player player) {
        // Precondition: the player is in staff mode. Both callers, toggleStaffMode and
        // removeStaffFromRAM, check isInStaffMode first. remove restores the inventory and forgets
        // it in one step.
        player.getInventory().setContents(inventarios.remove(player.getUniqueId()));
        player.setFlying(false);
        player.setAllowFlight(false);
        // Guarded because toggleVanish flips the state and would otherwise hide a visible player.
        if (isVanished(player)) toggleVanish(player);
        plugin.getPlaytimeManager().terminarSesion(player.getUniqueId());
    }

    private void darHerramientas(Player player) {
        for (Herramienta herramienta : HERRAMIENTAS) {
            String ruta = "staff-items." + herramienta.clave();
            // The configured name is resolved with Material.matchMaterial; an unknown name gives
            // null and falls back to the built-in material.
            Material material = Material.matchMaterial(plugin.getConfig().getString(ruta + ".material", herramienta.material().name()));
            if (material == null) material = herramienta.material();

            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            // The name goes through getMessage, so configured names may use & and &#RRGGBB colour
            // codes.
            meta.setDisplayName(getMessage(ruta + ".name", herramienta.nombre()));
            item.setItemMeta(meta);
            // The slot comes from config or from the defaults 0–6 above; two tools given the same
            // slot leave only the later one there.
            player.getInventory().setItem(plugin.getConfig().getInt(ruta + ".slot", herramienta.slot()), item);
        }
    }

    private void guardarEstado(UUID uuid, boolean enStaffMode) {
        // Set semantics make saving the same state twice harmless.
        if (enStaffMode) guardados.add(uuid.toString());
        else guardados.remove(uuid.toString());
        // A fresh configuration is built each time, so the file always holds exactly the current
        // set under staff-mode.
        YamlConfiguration datos = new YamlConfiguration();
        datos.set("staff-mode", new ArrayList<>(guardados));
        try {
            datos.save(archivo);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "No se pudo guardar staffmode.yml", e);
        }
    }

    // Al entrar: vuelve al Modo Staff guardado, y no ve a los staff en vanish sin staff.vanish.see
    public void restoreStaffModeOnJoin(Player player) {
        // Hiding is per viewer, and toggleVanish only hid the player from those online at that
        // moment, so someone joining later must hide the vanished players here.
        if (!player.hasPermission("staff.vanish.see")) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (isVanished(online)) player.hidePlayer(plugin, online);
            }
        }
        // The isInStaffMode check keeps a second toggle from switching staff mode off again.
        if (guardados.contains(player.getUniqueId().toString()) && !isInStaffMode(player)) {
            toggleStaffMode(player);
        }
    }

    // Al salir: se devuelve el inventario y se olvida el estado en memoria; el registro guardado queda
    public void removeStaffFromRAM(Player player) {
        // Returns the inventory before the player's data is dropped; guardados is left alone, so
        // the next join restores the mode.
        if (isInStaffMode(player)) salirDeStaffMode(player);
        // Freeze and inspection entries do not outlast a quit.
        frozen.remove(player.getUniqueId());
        auditando.remove(player.getUniqueId());
    }

    // ==========================================
    // VANISH
    // ==========================================
    public void toggleVanish(Player player) {
        // remove returning true means the player was vanished: show them to everyone and stop.
        if (vanished.remove(player.getUniqueId())) {
            for (Player online : Bukkit.getOnlinePlayers()) {
                online.showPlayer(plugin, player);
            }
            player.sendMessage(getMessage("messages.vanish-disabled", "&#FF00FF[EssenStaff] &cVanish desactivado. Ahora eres visible."));
            return;
        }
        vanished.add(player.getUniqueId());
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Viewers with staff.vanish.see keep seeing the player; players who join later are
            // handled in restoreStaffModeOnJoin.
            if (!online.hasPermission("staff.vanish.see")) {
                online.hidePlayer(plugin, player);
            }
        }
        player.sendMessage(getMessage("messages.vanish-enabled", "&#FF00FF[EssenStaff] &aVanish activado. Eres invisible."));
    }

    public boolean isVanished(Player player) {
        return vanished.contains(player.getUniqueId());
    }

    // ==========================================
    // FREEZE
    // ==========================================
    public void toggleFreeze(Player target, Player staff) {
        // Same remove-or-add toggle as vanish. {player} is replaced after colour formatting, so a
        // player name is never read as a colour code.
        if (frozen.remove(target.getUniqueId())) {
            target.sendMessage(getMessage("messages.unfrozen-target", "&a[EssenStaff] Has sido descongelado."));
            staff.sendMessage(getMessage("messages.unfrozen-staff", "&a[EssenStaff] Has descongelado a &f{player}&a.").replace("{player}", target.getName()));
            return;
        }
        frozen.add(target.getUniqueId());
        target.sendMessage(getMessage("messages.frozen-target", "&c[EssenStaff] ¡Has sido congelado por un miembro del Staff! No te desconectes."));
        staff.sendMessage(getMessage("messages.frozen-staff", "&e[EssenStaff] Has congelado a &f{player}&e.").replace("{player}", target.getName()));
    }

    public boolean isFrozen(Player player) {
        return frozen.contains(player.getUniqueId());
    }

    // ==========================================
    // AUDITORÍA (GUI DE INSPECCIÓN)
    // ==========================================
    public void setAuditando(Player staff, String target) {
        auditando.put(staff.getUniqueId(), target);
    }

    public String getAuditando(Player staff) {
        return auditando.get(staff.getUniqueId());
    }

    public void removeAuditando(Player staff) {
        auditando.remove(staff.getUniqueId());
    }

    /**
     * Reads the config path, falls back to def, then converts the colour codes.
     */
    private String getMessage(String path, String def) {
        String texto = plugin.getConfig().getString(path, def);
        return ColorUtils.format(texto);
    }
}

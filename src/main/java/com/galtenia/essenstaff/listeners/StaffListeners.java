/*
 * Enforces staff-mode rules on a Bukkit server by reacting to player, inventory, block, entity and
 * connection events. Most handlers ask the StaffManager from Main.getInstance() whether a player
 * is in staff mode, vanished or frozen, then cancel the event or run a staff tool. Tools are
 * recognised by matching the held item's material and display name against the plugin config.
 * Right-clicking a player with a tool opens their inventory, toggles freeze or builds an
 * inspection GUI. The GUI's target is stored with setAuditando, so the click handler can run the
 * history command and the close handler can clear it. Messages use config keys with hard-coded
 * fallbacks and pass through ColorUtils.format before they are sent.
 */
package com.galtenia.essenstaff.listeners;

import com.galtenia.essenstaff.Main;
import com.galtenia.essenstaff.utils.ColorUtils;
import com.galtenia.essenstaff.utils.DiscordWebhook;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

/**
 * Holds no fields of its own, so every piece of state it reads or changes lives in the
 * StaffManager or the plugin config.
 */
public class StaffListeners implements Listener {

    // --- ENVÍO DE MENSAJES ---
    // Solo envía el mensaje si el texto sin colores no está vacío
    private void sendMsg(Player player, String text) {
        // A null text is dropped before stripping. stripColor removes colour codes, so text made
        // only of codes and spaces sends nothing, and an empty string sends nothing either.
        if (text == null) return;
        String clean = ChatColor.stripColor(text);
        if (clean != null && !clean.trim().isEmpty()) {
            player.sendMessage(text);
        }
    }

    // --- IDENTIFICACIÓN DE ITEMS DE STAFF ---
    private boolean isStaffItem(ItemStack item, String key, Material defaultMat, String defaultName) {
        // Null items, air and items without meta are rejected first, so the getItemMeta call below
        // has meta to read. A plain unnamed item of the right material is not treated as a tool.
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) return false;
        // The material is read from staff-items.<key>.material on every call, with the caller's
        // default enum name as fallback. For example, key vanish with no config entry gives
        // ENDER_EYE.
        String matStr = Main.getInstance().getConfig().getString("staff-items." + key + ".material", defaultMat.name());
        Material mat = Material.matchMaterial(matStr);
        if (mat == null) mat = defaultMat; // Material por defecto si el de la config no es válido

        // The cheap type comparison runs before the name lookup and string comparison.
        if (item.getType() != mat) return false;

        // The expected name is the colour-formatted config string and is compared exactly. Any
        // difference in colour codes or spacing in the item's name means the item is not a tool.
        String configName = getMessage("staff-items." + key + ".name", defaultName);
        return item.getItemMeta().getDisplayName().equals(configName);
    }

    // --- HOLDER DEL COFRE SILENCIOSO ---
    public static class SilentChestHolder implements InventoryHolder {
        /**
         * Marker holder. The click and drag handlers detect the silent chest copy by testing the
         * inventory holder with instanceof, and cancel every change in it. getInventory returns
         * null and the holder keeps no reference to the copy.
         */
        @Override
        public Inventory getInventory() { return null; }
    }

    // ==========================================
    // INTERACCIONES CON BLOQUES E ITEMS
    // ==========================================
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Solo la mano principal; el evento de la mano secundaria se ignora
        if (event.getHand() != EquipmentSlot.HAND) return;

        // Only players in staff mode get tool behaviour. For everyone else, the event passes
        // through untouched.
        Player player = event.getPlayer();
        if (!Main.getInstance().getStaffManager().isInStaffMode(player)) return;

        Action action = event.getAction();

        // --- Cofre silencioso (copia de solo lectura) ---
        if (action == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
            // Any block whose state is a Container is intercepted before the item checks.
            // Right-clicking a container therefore opens the copy whatever the staff member holds,
            // even with empty hands.
            Block block = event.getClickedBlock();
            if (block.getState() instanceof Container) {
                // Cancelling stops the vanilla open, so only the copy built below is shown.
                event.setCancelled(true);
                Container container = (Container) block.getState();
                Inventory realInv = container.getInventory();

                String silentTitle = ColorUtils.format("&#39FF14» Cofre Silencioso «");
                // The copy has the real inventory's size and is a separate inventory tagged with
                // SilentChestHolder, which is what onInventoryClick and onInventoryDrag test for.
                Inventory silentInv = Bukkit.createInventory(new SilentChestHolder(), realInv.getSize(), silentTitle);
                silentInv.setContents(realInv.getContents());
                player.openInventory(silentInv);
                return;
            }
        }

        // Left clicks and air clicks also reach this point. With nothing in hand there is no tool
        // to check.
        ItemStack item = event.getItem();
        if (item == null || item.getType() == Material.AIR) return;

        // 1. Vanish (Ojo de Ender)
        if (isStaffItem(item, "vanish", Material.ENDER_EYE, "&a» Vanish: ACTIVADO «")) {
            // The vanish item is cancelled for every action, which stops its vanilla use. Vanish
            // is toggled only on right clicks, so a left click is swallowed with no effect.
            event.setCancelled(true);
            if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                Main.getInstance().getStaffManager().toggleVanish(player);
            }
            return; // Cortamos aquí para no buscar otros items
        }

        // 2. Compás (Thru) - atraviesa paredes siguiendo un rayo
        if (isStaffItem(item, "compass", Material.COMPASS, "&b» Atravesar Paredes «")) {
            // Cancelled for any action, and the ray runs for left and right clicks alike.
            event.setCancelled(true);

            // The ray starts at eye height and advances one block length per step along the unit
            // look direction, for at most 50 steps.
            Location loc = player.getEyeLocation().clone();
            Vector dir = loc.getDirection().normalize();
            boolean foundWall = false;

            // Lanza un rayo de 50 bloques (solido = paredes)
            for (int i = 0; i < 50; i++) {
                loc.add(dir);
                Block block = loc.getBlock();

                // Bedrock at any step before a teleport spot is found aborts the whole attempt.
                // This includes bedrock met after passing through open air.
                if (block.getType() == Material.BEDROCK) {
                    sendMsg(player, getMessage("messages.compass-bedrock", "&c[EssenStaff] La brújula no puede atravesar la Bedrock."));
                    return;
                }

                // foundWall latches true on the first solid block and stays true. A teleport needs
                // a solid block, then a passable block with another passable block above it. For
                // example, 2 blocks of air, a wall 3 thick, then air: steps 3 to 5 set foundWall
                // and step 6 teleports.
                if (!block.isPassable()) {
                    foundWall = true; // Está chocando contra una pared
                } else {
                    // Ya atravesó la pared Y el aire se volvió transitable
                    if (foundWall && block.isPassable() && loc.clone().add(0, 1, 0).getBlock().isPassable()) {
                        // Subtracting one block lowers the destination from the ray point toward
                        // foot level. Copying yaw and pitch keeps the player's view direction
                        // after the teleport.
                        Location tpLoc = loc.clone().subtract(0, 1, 0); // Colocarlo a la altura de sus pies
                        tpLoc.setYaw(player.getLocation().getYaw());
                        tpLoc.setPitch(player.getLocation().getPitch());

                        player.teleport(tpLoc);
                        sendMsg(player, getMessage("messages.compass-success", "&b[EssenStaff] Has atravesado la estructura."));
                        return;
                    }
                }
            }
            // Reached when 50 steps pass without a wall followed by free space, including when the
            // ray never meets a solid block.
            sendMsg(player, getMessage("messages.compass-fail", "&c[EssenStaff] No hay espacio libre detrás o la pared es muy gruesa."));
            return;
        }

        // 3. TP Aleatorio (Perla)
        if (isStaffItem(item, "randomtp", Material.ENDER_PEARL, "&d» TP Aleatorio «")) {
            // Cancelling stops the pearl being thrown. All four click actions teleport; any other
            // action is only cancelled.
            event.setCancelled(true);
            if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK ||
                    action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {

                List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
                // The user is removed so they cannot pick themselves. When they are the only
                // player online, the list is empty.
                players.remove(player);

                if (players.isEmpty()) {
                    sendMsg(player, getMessage("messages.tp-no-players", "&c[EssenStaff] No hay suficientes jugadores en línea para hacer TP."));
                    return;
                }

                // A new Random picks a uniform index from 0 to size-1; for example, three other
                // players give nextInt(3). Any other online player can be chosen, staff included.
                Player target = players.get(new Random().nextInt(players.size()));
                player.teleport(target.getLocation());

                String msg = getMessage("messages.tp-success", "&d[EssenStaff] Teletransportado aleatoriamente a: &f{player}");
                sendMsg(player, msg.replace("{player}", target.getName()));
            }
            return;
        }
    }

    // ==========================================
    // INTERACCIONES CON JUGADORES (CLICK DERECHO)
    // ==========================================
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        // Se ignora la variante PlayerInteractAtEntityEvent
        if (event instanceof PlayerInteractAtEntityEvent) return;

        // Clicks on non-player entities return before any staff check, so clicking mobs with a
        // tool keeps vanilla behaviour.
        if (!(event.getRightClicked() instanceof Player)) return;

        // Solo la mano principal
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        Player target = (Player) event.getRightClicked();

        if (!Main.getInstance().getStaffManager().isInStaffMode(player)) return;

        // The item is read from the main hand, matching the HAND-only filter above.
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || item.getType() == Material.AIR) return;

        // All four checks run, and each one reads the config. The branches below are independent
        // ifs, so if two tools shared a material and a name, more than one branch would run, in
        // this order.
        boolean isInvSee = isStaffItem(item, "invsee", Material.CHEST, "&6» Revisar Inventario «");
        boolean isEnderSee = isStaffItem(item, "endersee", Material.ENDER_CHEST, "&5» Revisar EnderChest «");
        boolean isFreeze = isStaffItem(item, "freeze", Material.STICK, "&e» Congelar Jugador «");
        boolean isInspect = isStaffItem(item, "inspect", Material.PLAYER_HEAD, "&3» Info. del Jugador «");

        if (isInvSee || isEnderSee || isFreeze || isInspect) {
            // The event is cancelled only when a tool matched, so ordinary right clicks on players
            // are left alone. HIGHEST priority runs this after lower-priority listeners.
            event.setCancelled(true);
        } else {
            return;
        }

        // LÓGICA INVSEE
        if (isInvSee) {
            // Opens the target's live inventory. With staff.inventory.edit the viewer can move
            // items in it, while onInventoryClick still cancels clicks in the viewer's own
            // inventory.
            player.openInventory(target.getInventory());
            String msg = getMessage("messages.inv-see", "§6[EssenStaff] Revisando inventario de §e{player}");
            sendMsg(player, msg.replace("{player}", target.getName()));
        }

        // LÓGICA ENDERSEE
        if (isEnderSee) {
            player.openInventory(target.getEnderChest());
            String msg = getMessage("messages.ender-see", "§5[EssenStaff] Revisando EnderChest de §d{player}");
            sendMsg(player, msg.replace("{player}", target.getName()));
        }

        // LÓGICA FREEZE (CON INMUNES Y PERMISO DE ADMIN)
        if (isFreeze) {
            // The immunity and staff checks apply only to freezing. Any staff member holding the
            // tool can unfreeze a target who is already frozen.
            boolean isAlreadyFrozen = Main.getInstance().getStaffManager().isFrozen(target);

            if (!isAlreadyFrozen) {
                // 1. Revisión del Config.yml (Lista de inmunes)
                List<String> inmunes = Main.getInstance().getConfig().getStringList("immune-staff");
                for (String inmune : inmunes) {
                    if (target.getName().equalsIgnoreCase(inmune)) {
                        sendMsg(player, getMessage("messages.cannot-freeze-immune", "§c[EssenStaff] ¡No puedes hacerle eso al jefe! Este jugador es inmune."));
                        return;
                    }
                }

                // 2. Un staff sin staff.admin no puede congelar a otro miembro del staff
                if (target.hasPermission("staff.mode.use") && !player.hasPermission("staff.admin")) {
                    sendMsg(player, getMessage("messages.cannot-freeze-staff", "§c[EssenStaff] No puedes congelar a otro miembro del Staff."));
                    return;
                }
            }

            // Congela o descongela al objetivo
            Main.getInstance().getStaffManager().toggleFreeze(target, player);
        }

        // --- LÓGICA INSPECT (CON CONFIG.YML) ---
        if (isInspect) {
            // onInventoryClose finds this GUI by its stripped title containing "Auditoría de". A
            // configured title without that text leaves the audit target registered after the GUI
            // closes.
            String defaultTitle = "&#FF00FF» &#39FF14Auditoría de {player}";
            String configTitle = Main.getInstance().getConfig().getString("inspect-gui.title", defaultTitle);
            String titulo = ColorUtils.format(configTitle.replace("{player}", target.getName()));

            // The size goes straight to createInventory, where Bukkit requires a multiple of 9 up
            // to 54. Both item slots read below must lie inside it.
            int size = Main.getInstance().getConfig().getInt("inspect-gui.size", 27);
            Inventory gui = Bukkit.createInventory(null, size, titulo);

            // --- 1. ITEM DE VUELO (Dinámico) ---
            String flyMatStr = Main.getInstance().getConfig().getString("inspect-gui.items.fly.material", "FEATHER");
            Material flyMat = Material.matchMaterial(flyMatStr);
            // An unknown material name falls back to FEATHER instead of passing null to the
            // ItemStack constructor.
            if (flyMat == null) flyMat = Material.FEATHER;

            int flySlot = Main.getInstance().getConfig().getInt("inspect-gui.items.fly.slot", 11);

            ItemStack flyItem = new ItemStack(flyMat);
            ItemMeta flyMeta = flyItem.getItemMeta();
            flyMeta.setDisplayName(ColorUtils.format(Main.getInstance().getConfig().getString("inspect-gui.items.fly.name", "&#39FF14» Permiso de Vuelo «")));

            // Permiso de vuelo a evaluar (essentials.fly por defecto)
            String flyPerm = Main.getInstance().getConfig().getString("inspect-gui.items.fly.permission", "essentials.fly");
            String statusActive = Main.getInstance().getConfig().getString("inspect-gui.items.fly.status-active", "&#39FF14Activado");
            String statusInactive = Main.getInstance().getConfig().getString("inspect-gui.items.fly.status-inactive", "&#FF0000Desactivado");

            // The status shows only whether the target holds the permission, not whether they are
            // flying now. With the default config, a target holding essentials.fly gets the active
            // string.
            String currentStatus = target.hasPermission(flyPerm) ? statusActive : statusInactive;

            // Extraer y pintar la lore dinámica
            List<String> flyLoreRaw = Main.getInstance().getConfig().getStringList("inspect-gui.items.fly.lore");
            // getStringList gives an empty list for a missing key, so a missing or empty lore
            // falls back to one default line.
            if(flyLoreRaw.isEmpty()) flyLoreRaw.add("&#FFFFFFEstado: {status}"); // Lore por defecto

            List<String> flyLore = new ArrayList<>();
            for (String linea : flyLoreRaw) {
                // {status} is replaced before formatting, so the colour codes inside the status
                // string are converted too.
                flyLore.add(ColorUtils.format(linea.replace("{status}", currentStatus)));
            }
            flyMeta.setLore(flyLore);
            flyItem.setItemMeta(flyMeta);

            // --- 2. ITEM DE HISTORIAL ---
            String histMatStr = Main.getInstance().getConfig().getString("inspect-gui.items.history.material", "BOOK");
            Material histMat = Material.matchMaterial(histMatStr);
            if (histMat == null) histMat = Material.BOOK;

            int histSlot = Main.getInstance().getConfig().getInt("inspect-gui.items.history.slot", 15);

            ItemStack historyItem = new ItemStack(histMat);
            ItemMeta historyMeta = historyItem.getItemMeta();
            historyMeta.setDisplayName(ColorUtils.format(Main.getInstance().getConfig().getString("inspect-gui.items.history.name", "&#FF00FF» Historial LiteBans «")));

            // Extraer y pintar la lore dinámica del historial
            List<String> histLoreRaw = Main.getInstance().getConfig().getStringList("inspect-gui.items.history.lore");
            // Same fallback as the fly lore. This lore has no placeholders, so each line is only
            // formatted.
            if(histLoreRaw.isEmpty()) histLoreRaw.add("&#FFFFFFClick para ver las sanciones de este usuario."); // Lore por defecto

            List<String> historyLore = new ArrayList<>();
            for (String linea : histLoreRaw) {
                historyLore.add(ColorUtils.format(linea));
            }

            historyMeta.setLore(historyLore);
            historyItem.setItemMeta(historyMeta);

            // Colocar los items en el GUI
            gui.setItem(flySlot, flyItem);
            // The history item is set second, so if both slots from config are equal it replaces
            // the fly item.
            gui.setItem(histSlot, historyItem);

            // Registrar a quién audita el staff para los clicks del GUI
            Main.getInstance().getStaffManager().setAuditando(player, target.getName());
            player.openInventory(gui);
        }
    }

    // ==========================================
    // BLOQUEOS DE INTERFAZ
    // ==========================================
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The order of checks below matters, because the first case that matches cancels the event
        // and returns.
        Player player = (Player) event.getWhoClicked();

        // 1. Cofre silencioso: solo lectura
        if (event.getInventory().getHolder() instanceof SilentChestHolder) {
            event.setCancelled(true);
            return;
        }

        // 2. Bloqueo genérico de vistas por título
        String viewTitle = ChatColor.stripColor(event.getView().getTitle());
        // Views are matched by title text with colours stripped, so colour codes in the title do
        // not affect the match.
        if (viewTitle != null && viewTitle.contains("EssenStaff view")) {
            event.setCancelled(true);
            return;
        }

        // 3. GUI de inspección: Clic en Historial
        String target = Main.getInstance().getStaffManager().getAuditando(player);
        // A non-null target means the player has the inspect GUI open and it has not been closed
        // yet. Until onInventoryClose clears it, every click is cancelled, whether in the GUI or
        // in the player's own inventory.
        if (target != null) {
            event.setCancelled(true); // El GUI de inspección es 100% estático

            int historySlot = Main.getInstance().getConfig().getInt("inspect-gui.items.history.slot", 15);

            // Raw slots number the top inventory first. With the default of 15 this is the history
            // item, and raw slots of the player's inventory start after the GUI size, e.g. at 27.
            if (event.getRawSlot() == historySlot) {
                // Closing fires InventoryCloseEvent, and onInventoryClose then clears the audit
                // target. The name was already copied into target, so the command still gets it.
                player.closeInventory();
                // Comando del historial desde la configuración
                String cmd = Main.getInstance().getConfig().getString("inspect-gui.items.history.command", "history {player}");
                cmd = cmd.replace("{player}", target);
                // performCommand takes the command without a slash. For example, "/history
                // {player}" with target target123 becomes "history target123".
                if (cmd.startsWith("/")) cmd = cmd.substring(1);
                player.performCommand(cmd);
            }
            return;
        }

        // 4. Bloqueo General de Staff Mode
        if (Main.getInstance().getStaffManager().isInStaffMode(player)) {
            // Without staff.inventory.edit every click is cancelled. With it, clicks in other open
            // inventories go through, but clicks inside the player's own inventory stay cancelled.
            if (!player.hasPermission("staff.inventory.edit")) {
                event.setCancelled(true);
            } else if (event.getClickedInventory() != null && event.getClickedInventory().equals(player.getInventory())) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        Player player = (Player) event.getWhoClicked();
        // Same silent-copy check as for clicks, followed by the edit-permission check. Drags are
        // not split by which inventory they touch.
        if (event.getInventory().getHolder() instanceof SilentChestHolder) {
            event.setCancelled(true);
            return;
        }

        if (Main.getInstance().getStaffManager().isInStaffMode(player)) {
            if (!player.hasPermission("staff.inventory.edit")) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // The audit entry is cleared by title text, not by holder. Every inventory whose stripped
        // title contains that text triggers the removal.
        String tituloLimpio = ChatColor.stripColor(event.getView().getTitle());
        if (tituloLimpio != null && tituloLimpio.contains("Auditoría de")) {
            Main.getInstance().getStaffManager().removeAuditando((Player) event.getPlayer());
        }
    }

    // ==========================================
    // BLOQUEOS CONSTANTES (ITEMS, MOVIMIENTO, COMBATE)
    // ==========================================
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        // Cancelling keeps the item in the staff member's inventory.
        if (Main.getInstance().getStaffManager().isInStaffMode(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (Main.getInstance().getStaffManager().isFrozen(player)) {
            // Movement is undone when X or Z changes or Y rises, so a frozen player can still look
            // around and fall. For example, Y going from 64 to 63.5 passes, but 64 to 64.4 is
            // reverted.
            if (event.getFrom().getX() != event.getTo().getX() ||
                    event.getFrom().getZ() != event.getTo().getZ() ||
                    event.getTo().getY() > event.getFrom().getY()) {

                // The from location is reused with the new view angles, so only the position
                // change is undone.
                Location loc = event.getFrom();
                loc.setPitch(event.getTo().getPitch());
                loc.setYaw(event.getTo().getYaw());
                event.setTo(loc);
            }
        }
    }

    @EventHandler
    public void onEntityTarget(EntityTargetEvent event) {
        // This test is on vanish, not staff mode: mobs stop targeting any vanished player.
        if (event.getTarget() instanceof Player) {
            Player target = (Player) event.getTarget();
            if (Main.getInstance().getStaffManager().isVanished(target)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        if (Main.getInstance().getStaffManager().isInStaffMode(player)) {
            // Reactivar el vuelo un tick después del cambio de mundo
            Bukkit.getScheduler().runTaskLater(Main.getInstance(), () -> {
                // Guards against the player quitting during the one-tick wait.
                if (player.isOnline()) {
                    player.setAllowFlight(true);
                    player.setFlying(true);
                }
            }, 1L);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // LÓGICA DEL ATACANTE
        if (event.getDamager() instanceof Player) {
            // Both the attacker and victim blocks run. A frozen attacker in staff mode is
            // cancelled twice and still gets the frozen message.
            Player atacante = (Player) event.getDamager();

            // 1. Un jugador en modo staff no puede hacer daño
            if (Main.getInstance().getStaffManager().isInStaffMode(atacante)) {
                event.setCancelled(true);
            }

            // 2. Un jugador congelado no puede atacar
            if (Main.getInstance().getStaffManager().isFrozen(atacante)) {
                event.setCancelled(true); // Cancela el ataque sin pegarle
                // Sent on every blocked hit, so repeated swings send repeated messages.
                sendMsg(atacante, getMessage("messages.frozen-attack", "&c[EssenStaff] No puedes atacar mientras estás congelado."));
            }
        }

        // LÓGICA DE LA VÍCTIMA
        if (event.getEntity() instanceof Player) {
            Player victima = (Player) event.getEntity();

            // Un jugador congelado no recibe daño
            if (Main.getInstance().getStaffManager().isFrozen(victima)) {
                // Protects a frozen player from attacks by players and other entities alike.
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        // EntityDamageByEntityEvent shares this event's handler list, so hits from entities reach
        // this handler too, as well as falls, fire and other causes.
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (Main.getInstance().getStaffManager().isInStaffMode(player) ||
                    Main.getInstance().getStaffManager().isFrozen(player)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Staff in staff mode cannot change the world by breaking blocks.
        if (Main.getInstance().getStaffManager().isInStaffMode(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // Placing blocks is blocked the same way as breaking them.
        if (Main.getInstance().getStaffManager().isInStaffMode(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        // Only players are checked; other entities that pick up items are not affected.
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (Main.getInstance().getStaffManager().isInStaffMode(player)) {
                event.setCancelled(true);
            }
        }
    }

    // ==========================================
    // CONEXIÓN (JOIN/QUIT)
    // ==========================================
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Restauramos el modo staff guardado, 10 ticks después de entrar
        Bukkit.getScheduler().runTaskLater(Main.getInstance(), () -> {
            if (player.isOnline()) {
                // Restoration runs for every player who joins. StaffManager decides whether there
                // is anything to restore.
                Main.getInstance().getStaffManager().restoreStaffModeOnJoin(player);

                // Notificaciones Webhook Discord
                if (player.hasPermission("staff.mode.use")) {
                    String serverName = Main.getInstance().getConfig().getString("server-name", "Desconocido");
                    String title = Main.getInstance().getConfig().getString("discord.join.title", "🟢 Staff Conectado");
                    String desc = Main.getInstance().getConfig().getString("discord.join.description", "**{player}** ha entrado a **{server}**.")
                            .replace("{player}", player.getName())
                            .replace("{server}", serverName);
                    // The colour is an RGB integer, and the default 0x00FF00 is pure green.
                    int color = Main.getInstance().getConfig().getInt("discord.join.color", 0x00FF00);

                    DiscordWebhook.sendEmbed(title, desc, color);
                    
                    // AVISO DE ACTUALIZACIÓN PARA ADMINS
                    if (player.hasPermission("essenstaff.admin") && Main.getInstance().isActualizacionDisponible()) {
                        sendMsg(player, "");
                        sendMsg(player, ColorUtils.format("&8[&x&5&B&7&9&F&8&lS&x&5&4&6&7&E&D&lT&x&4&D&5&5&E&3&lA&x&4&6&4&2&D&8&lF&x&3&F&3&0&C&D&lF&8] &#39FF14¡Hay una nueva actualización disponible!"));
                        sendMsg(player, ColorUtils.format("&8[&x&5&B&7&9&F&8&lS&x&5&4&6&7&E&D&lT&x&4&D&5&5&E&3&lA&x&4&6&4&2&D&8&lF&x&3&F&3&0&C&D&lF&8] &7Versión actual: &c" + Main.getInstance().getDescription().getVersion() + " &8| &7Nueva: &a" + Main.getInstance().getUltimaVersion()));
                        sendMsg(player, ColorUtils.format("&8[&x&5&B&7&9&F&8&lS&x&5&4&6&7&E&D&lT&x&4&D&5&5&E&3&lA&x&4&6&4&2&D&8&lF&x&3&F&3&0&C&D&lF&8] &7Descárgala desde la página oficial en Modrinth."));
                        sendMsg(player, "");
                    }
                }
            }
        }, 10L);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // In-memory staff state is dropped at once on quit, unlike join, which waits 10 ticks.
        Main.getInstance().getStaffManager().removeStaffFromRAM(player);

        // Checked at quit time, while the player's permissions can still be read.
        if (player.hasPermission("staff.mode.use")) {
            String serverName = Main.getInstance().getConfig().getString("server-name", "Desconocido");
            String title = Main.getInstance().getConfig().getString("discord.quit.title", "🔴 Staff Desconectado");
            String desc = Main.getInstance().getConfig().getString("discord.quit.description", "**{player}** ha salido de **{server}**.")
                    .replace("{player}", player.getName())
                    .replace("{server}", serverName);
            // The default 0xFF0000 is pure red, as the counterpart to the join colour.
            int color = Main.getInstance().getConfig().getInt("discord.quit.color", 0xFF0000);

            DiscordWebhook.sendEmbed(title, desc, color);
        }
    }

    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            // Cancelling keeps the food level of staff-mode players from changing.
            if (Main.getInstance().getStaffManager().isInStaffMode(player)) {
                event.setCancelled(true);
            }
        }
    }

    // ==========================================
    // BLOQUEO DE COMANDOS
    // ==========================================
    @EventHandler
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (Main.getInstance().getStaffManager().isInStaffMode(player)) {
            // The message is lowercased and cut at the first space, so the compared command keeps
            // its leading slash. Config entries therefore need the slash: "/gamemode" matches
            // "/GameMode creative", but "gamemode" does not.
            String message = event.getMessage().toLowerCase();
            String command = message.split(" ")[0];

            List<String> blockedCommands = Main.getInstance().getConfig().getStringList("blocked-commands-in-staffmode");

            for (String blocked : blockedCommands) {
                if (command.equalsIgnoreCase(blocked)) {
                    event.setCancelled(true);
                    sendMsg(player, getMessage("messages.blocked-command", "&c[EssenStaff] No puedes usar ese comando estando en Modo Staff."));
                    // Stopping at the first match sends the blocked message only once, even if the
                    // list holds duplicates.
                    break;
                }
            }
        }
    }

    // ==========================================
    // MENSAJES DE LA CONFIG CON COLORES
    // ==========================================
    private String getMessage(String path, String def) {
        // The default is used only when the path is absent from the config. Either way the text
        // passes through ColorUtils.format.
        String texto = Main.getInstance().getConfig().getString(path, def);
        return ColorUtils.format(texto);
    }
}

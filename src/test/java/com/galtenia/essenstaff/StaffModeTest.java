package com.galtenia.essenstaff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtenia.essenstaff.listeners.StaffListeners;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Staff mode and its tools, freeze and the restore on join. */
class StaffModeTest extends PluginTest {
    /**
     * Hotbar slots of the staff tools, in the order staffModeSwapsInventoryForToolsAndBack
     * asserts: eye, compass, pearl, chest, ender chest, stick, head.
     */
    private static final int VANISH = 0, COMPASS = 1, RANDOM_TP = 2, INVSEE = 3, ENDERSEE = 4, FREEZE = 5, INSPECT = 6;

    private Player steve;
    private Player alex;
    /**
     * One instance is kept so that assertSame can prove the very stack put in slot 0 comes back,
     * not merely an equal one.
     */
    private final ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);

    /**
     * Steve lacks staff.inventory.edit and staff.vanish.see here; tests that need them rejoin or
     * add another player.
     */
    @BeforeEach
    void joinStaff() {
        steve = server.join("Steve", "staff.mode.use", "staff.freeze.use");
        steve.getInventory().setItem(0, sword);
        alex = server.join("Alex");
    }

    private boolean inStaffMode(Player player) { return plugin().getStaffManager().isInStaffMode(player); }

    @Test
    void staffModeSwapsInventoryForToolsAndBack() {
        // Entering staff mode also vanishes Steve, which is why slot 0 reads ACTIVADO right away.
        server.chat(steve, "/staff");
        assertTrue(inStaffMode(steve) && steve.getAllowFlight() && steve.isFlying());
        assertTrue(plugin().getStaffManager().isVanished(steve));
        List<String> names = List.of("§a» Vanish: ACTIVADO «", "§b» Atravesar Paredes «", "§d» TP Aleatorio «", "§6» Revisar Inventario «",
                "§5» Revisar EnderChest «", "§e» Congelar Jugador «", "§3» Info. del Jugador «");
        List<Material> materials = List.of(Material.ENDER_EYE, Material.COMPASS, Material.ENDER_PEARL, Material.CHEST,
                Material.ENDER_CHEST, Material.STICK, Material.PLAYER_HEAD);
        // Slots 0 to 6 must match both lists pairwise, type and display name.
        for (int slot = 0; slot < 7; slot++) {
            assertEquals(materials.get(slot), steve.getInventory().getItem(slot).getType());
            assertEquals(names.get(slot), steve.getInventory().getItem(slot).getItemMeta().getDisplayName());
        }

        // A second /staff leaves the mode: flight, vanish and the tools go, and the saved
        // inventory returns.
        server.chat(steve, "/staff");
        assertFalse(inStaffMode(steve) || steve.getAllowFlight() || plugin().getStaffManager().isVanished(steve));
        assertSame(sword, steve.getInventory().getItem(0));
        // Slot 1 held the compass in staff mode and nothing before it, so null shows the tools
        // were removed rather than left behind.
        assertNull(steve.getInventory().getItem(1));
        assertTrue(alex.canSee(steve));

        // Alex lacks staff.mode.use, so the command refuses him.
        server.chat(alex, "/staff");
        assertEquals("§cNo tienes permisos para ejecutar esta acción.", last(alex));
        // The console dispatch has no leading slash because it skips chat and the preprocess
        // event; get(0) expects this refusal to be the first console message of the test.
        server.dispatch(server.getConsoleSender(), "staff");
        assertEquals("§cEste comando solo puede ser usado por jugadores.", server.getConsoleMessages().get(0));
    }

    @Test
    void staffModeCancelsWhatItLimits() {
        server.chat(steve, "/staff");
        // Each of these, with Steve in staff mode as the player or entity, must come back
        // cancelled; the drag is in Alex's inventory, opened on Steve here.
        List<Event> limited = List.of(new PlayerDropItemEvent(steve), new BlockBreakEvent(steve), new BlockPlaceEvent(steve),
                new EntityPickupItemEvent(steve), new FoodLevelChangeEvent(steve), new EntityDamageEvent(steve),
                new EntityDamageByEntityEvent(steve, alex), new InventoryDragEvent(steve.openInventory(alex.getInventory())));
        // The event's simple class name is the failure message, so a failing case names itself.
        for (Event event : limited) assertTrue(call(event).isCancelled(), event.getClass().getSimpleName());
        // Alex is not in staff mode, so his drop passes untouched.
        assertFalse(call(new PlayerDropItemEvent(alex)).isCancelled());

        // staff.inventory.edit frees the other inventory, not the staff member's own
        assertTrue(call(new InventoryClickEvent(steve.getOpenInventory(), 0)).isCancelled());
        // Steve rejoins with staff.inventory.edit instead of the freeze permission to show what
        // that permission frees.
        server.quit(steve);
        steve = server.join("Steve", "staff.mode.use", "staff.inventory.edit");
        server.chat(steve, "/staff");
        steve.openInventory(alex.getInventory());
        // Slot 0 of the open view belongs to Alex's inventory, now editable; raw slot 41 lies past
        // it in Steve's own inventory and stays blocked.
        assertFalse(call(new InventoryClickEvent(steve.getOpenInventory(), 0)).isCancelled());
        assertTrue(call(new InventoryClickEvent(steve.getOpenInventory(), 41)).isCancelled());
        assertFalse(call(new InventoryDragEvent(steve.getOpenInventory())).isCancelled());

        // Teleporting into another world clears flying; after one tick the plug-in has turned
        // flight back on.
        steve.teleport(new Location(new World(), 0, 64, 0, 0, 0));
        assertFalse(steve.isFlying());
        ticks(1);
        assertTrue(steve.getAllowFlight() && steve.isFlying());

        // The command word is matched ignoring case and refused in staff mode before it reaches
        // dispatch.
        server.chat(steve, "/GameMode creative");
        assertEquals("§c[EssenStaff] No puedes usar ese comando estando en Modo Staff.", last(steve));
        // /gamemodes is not refused, so the block matches the whole command word, not a prefix;
        // with no such command here it gets the unknown-command reply.
        server.chat(steve, "/gamemodes");
        assertEquals("Unknown command. Type \"/help\" for help.", last(steve));
    }

    @Test
    void vanishToolHidesFromPlayersWithoutSeePermission() {
        // Mod holds staff.vanish.see and so keeps seeing a vanished Steve.
        Player mod = server.join("Mod", "staff.vanish.see");
        server.chat(steve, "/staff");
        assertFalse(alex.canSee(steve));
        assertTrue(mod.canSee(steve));
        // A bare entity at Steve's location; its targeting of a vanished staff member is
        // cancelled.
        Entity zombie = new Entity(java.util.UUID.randomUUID(), steve.getLocation());
        assertTrue(call(new EntityTargetEvent(zombie, steve)).isCancelled());

        // A player joining after the vanish must be hidden too; ten ticks pass before the check so
        // hiding done after the join is counted.
        Player late = server.join("Late");
        ticks(10);
        assertFalse(late.canSee(steve));

        // Vanish starts on, so the first use turns it off for everyone and the second hides Steve
        // again.
        useTool(steve, VANISH);
        assertTrue(alex.canSee(steve) && late.canSee(steve));
        assertFalse(call(new EntityTargetEvent(zombie, steve)).isCancelled());
        useTool(steve, VANISH);
        assertFalse(alex.canSee(steve));
    }

    @Test
    void compassPassesWallsButNotBedrock() {
        server.chat(steve, "/staff");
        World world = server.getWorld();
        // Steve's eyes are at y 65.62 looking along +Z; a wall two blocks thick stands at z 2 and 3
        world.getBlockAt(0, 65, 2).setType(Material.STONE);
        world.getBlockAt(0, 65, 3).setType(Material.STONE);

        // The eye line at y 65.62 meets stone at z 2 and 3; Steve lands at z 4.5, the middle of
        // the first air block past the wall, with feet one block under the eye line at 64.62.
        useTool(steve, COMPASS);
        assertEquals(4.5, steve.getLocation().getZ(), 1e-9);
        assertEquals(64.62, steve.getLocation().getY(), 1e-9);
        assertEquals("§b[EssenStaff] Has atravesado la estructura.", last(steve));

        // From the new spot the eye line at y 66.24 runs through block y 66, so bedrock at z 7
        // lies in its path and the tool refuses without moving him.
        world.getBlockAt(0, 66, 7).setType(Material.BEDROCK); // eyes now at y 66.24
        useTool(steve, COMPASS);
        assertEquals("§c[EssenStaff] La brújula no puede atravesar la Bedrock.", last(steve));
        assertEquals(4.5, steve.getLocation().getZ(), 1e-9);

        // Yaw 180 faces -Z, where nothing but air was set, so there is no wall to pass and the
        // tool refuses with the no-space message.
        steve.teleport(new Location(world, 0.5, 64, 0.5, 180, 0));
        useTool(steve, COMPASS);
        assertEquals("§c[EssenStaff] No hay espacio libre detrás o la pared es muy gruesa.", last(steve));
    }

    @Test
    void randomTeleportNeedsAnotherPlayer() {
        // With Alex gone Steve is the only player online, and the random teleport has no one to
        // pick.
        server.quit(alex);
        server.chat(steve, "/staff");
        useTool(steve, RANDOM_TP);
        assertEquals("§c[EssenStaff] No hay suficientes jugadores en línea para hacer TP.", last(steve));

        alex = server.join("Alex");
        // Alex now stands at x 30.5, and as the only other player he is the target, so Steve lands
        // on that x exactly.
        alex.teleport(alex.getLocation().add(30, 0, 0));
        useTool(steve, RANDOM_TP);
        assertEquals(30.5, steve.getLocation().getX());
        assertEquals("§d[EssenStaff] Teletransportado aleatoriamente a: §fAlex", last(steve));
    }

    @Test
    void containersOpenAsReadOnlyCopy() {
        Block chest = server.getWorld().getBlockAt(3, 64, 3);
        chest.setType(Material.CHEST);
        ((Container) chest.getState()).getInventory().setItem(4, sword);
        server.chat(steve, "/staff");

        // The right click itself is cancelled; what Steve gets instead is a copy whose holder is
        // SilentChestHolder.
        assertTrue(call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, chest, EquipmentSlot.HAND)).isCancelled());
        Inventory copy = steve.getOpenInventory().getTopInventory();
        assertInstanceOf(StaffListeners.SilentChestHolder.class, copy.getHolder());
        // The copy holds the same ItemStack instance as the chest, checked with assertSame.
        assertSame(sword, copy.getItem(4));
        // Clicks and drags in the copy are all cancelled, which keeps it read-only.
        assertTrue(call(new InventoryClickEvent(steve.getOpenInventory(), 4)).isCancelled());
        assertTrue(call(new InventoryDragEvent(steve.getOpenInventory())).isCancelled());
    }

    @Test
    void chestAndEnderChestOpenTheTargets() {
        server.chat(steve, "/staff");
        // The chest tool opens Alex's live inventory, the same object, not a copy.
        assertTrue(useToolOn(steve, INVSEE, alex).isCancelled());
        assertSame(alex.getInventory(), steve.getOpenInventory().getTopInventory());
        useToolOn(steve, ENDERSEE, alex);
        assertSame(alex.getEnderChest(), steve.getOpenInventory().getTopInventory());
        assertEquals("§5[EssenStaff] Revisando EnderChest de §dAlex", last(steve));
    }

    @Test
    void freezeStopsMovingAttackingAndHurting() {
        server.chat(steve, "/freeze Alex");
        assertEquals("§c[EssenStaff] ¡Has sido congelado por un miembro del Staff! No te desconectes.", last(alex));
        assertEquals("§e[EssenStaff] Has congelado a §fAlex§e.", last(steve));

        Location from = alex.getLocation();
        // A step along X comes back with the destination pulled to the starting X.
        PlayerMoveEvent step = call(new PlayerMoveEvent(alex, from, from.clone().add(1, 0, 0)));
        assertEquals(from.getX(), step.getTo().getX());
        // A fall of 0.5 from y 64 is left alone, so the destination stays at 63.5: freeze undoes
        // horizontal movement, not falling.
        PlayerMoveEvent fall = call(new PlayerMoveEvent(alex, from, from.clone().add(0, -0.5, 0)));
        assertEquals(63.5, fall.getTo().getY());
        // Alex as the attacker is cancelled and told why; as the one hurt he is protected as well.
        assertTrue(call(new EntityDamageByEntityEvent(alex, steve)).isCancelled());
        assertEquals("§c[EssenStaff] No puedes atacar mientras estás congelado.", last(alex));
        assertTrue(call(new EntityDamageEvent(alex)).isCancelled());

        // The stick tool on a frozen player unfreezes him, so after it Alex takes damage normally,
        // not being in staff mode himself.
        server.chat(steve, "/staff");
        useToolOn(steve, FREEZE, alex);
        assertFalse(plugin().getStaffManager().isFrozen(alex));
        assertEquals("§a[EssenStaff] Has sido descongelado.", last(alex));
        assertFalse(call(new EntityDamageEvent(alex)).isCancelled());
    }

    @Test
    void freezeRefusals() {
        // The player named notch is refused as immune even when typed as Notch, since the lookup
        // ignores case.
        Player notch = server.join("notch");
        // Mod holds only staff.mode.use, which already marks him as staff and so not freezable.
        Player mod = server.join("Mod", "staff.mode.use");
        // The console refusal has no colour code, unlike the player messages.
        server.dispatch(server.getConsoleSender(), "freeze Alex");
        assertEquals("Este comando es solo para jugadores.", server.getConsoleMessages().get(0));
        server.chat(alex, "/freeze Steve");
        assertEquals("§cNo tienes permisos para usar esto.", last(alex));
        // No argument gives the usage line; Nadie is not online, so the lookup fails.
        server.chat(steve, "/freeze");
        assertEquals("§cUso: /freeze <jugador>", last(steve));
        server.chat(steve, "/freeze Nadie");
        assertEquals("§c[EssenStaff] Jugador no encontrado o desconectado.", last(steve));
        server.chat(steve, "/freeze Notch");
        assertEquals("§c[EssenStaff] ¡No puedes hacerle eso al jefe! Este jugador es inmune.", last(steve));
        server.chat(steve, "/freeze Mod");
        assertEquals("§c[EssenStaff] No puedes congelar a otro miembro del Staff.", last(steve));

        server.chat(steve, "/staff");
        // The stick tool refuses staff with the same message the command uses.
        useToolOn(steve, FREEZE, mod);
        assertEquals("§c[EssenStaff] No puedes congelar a otro miembro del Staff.", last(steve));
        assertFalse(plugin().getStaffManager().isFrozen(mod) || plugin().getStaffManager().isFrozen(notch));
    }

    @Test
    void inspectOpensAuditAndHistoryRunsCommand() {
        server.chat(steve, "/staff");
        useToolOn(steve, INSPECT, alex);
        // The title is compared after stripping colour codes, so only its text is fixed here.
        assertEquals("» Auditoría de Alex", org.bukkit.ChatColor.stripColor(steve.getOpenInventory().getTitle()));
        Inventory gui = steve.getOpenInventory().getTopInventory();
        // The lore uses the §x hex form, one § code per hex digit.
        assertEquals(List.of("§x§F§F§F§F§F§FEstado: §x§F§F§0§0§0§0Desactivado"), gui.getItem(11).getItemMeta().getLore());
        assertEquals(Material.BOOK, gui.getItem(15).getType());

        // Clicks in the audit view are cancelled; the book in slot 15 also closes the view, clears
        // Steve's audit target and dispatches "history Alex".
        assertTrue(call(new InventoryClickEvent(steve.getOpenInventory(), 11)).isCancelled());
        assertTrue(call(new InventoryClickEvent(steve.getOpenInventory(), 15)).isCancelled());
        assertNull(steve.getOpenInventory());
        assertNull(plugin().getStaffManager().getAuditando(steve));
        assertEquals("Unknown command. Type \"/help\" for help.", last(steve)); // "history Alex" ran; no such plug-in here
    }

    @Test
    void staffModeComesBackAfterQuitAndRestart() throws Exception {
        server.chat(steve, "/staff");
        server.quit(steve);
        // Quitting in staff mode gives back the saved inventory at once and drops the mode.
        assertSame(sword, steve.getInventory().getItem(0));
        assertFalse(inStaffMode(steve));

        // The server reuses the Player object seen before, so steve still refers to the rejoined
        // player.
        server.join("Steve", "staff.mode.use");
        // After nine ticks the mode is still off, and on the tenth it is back: the restore runs
        // ten ticks after the join.
        ticks(9);
        assertFalse(inStaffMode(steve));
        ticks(1);
        assertTrue(inStaffMode(steve));

        // Disabling the plug-in also hands the inventory back, yet Steve is still put back into
        // staff mode when he joins after the restart.
        server.disable();
        assertSame(sword, steve.getInventory().getItem(0));
        restart();
        steve = server.join("Steve", "staff.mode.use");
        ticks(10);
        assertTrue(inStaffMode(steve));
    }
}

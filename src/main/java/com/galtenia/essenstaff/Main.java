/*
 * Starts and stops the staff plug-in. On enable it publishes the instance, writes the default
 * config and builds both managers before any command executor, listener or BungeeCord channel is
 * registered, so nothing reached through getInstance finds them null. The BungeeCord channel is
 * registered in both directions so messages can be sent to other servers and received from them.
 * Last, it starts an update check that runs in the background. On disable every online player
 * leaves staff mode, which also closes and saves their open playtime sessions. The update result
 * is written by the background thread and read through two volatile getters.
 */
package com.galtenia.essenstaff;

import com.galtenia.essenstaff.commands.AttendReportCommand;
import com.galtenia.essenstaff.commands.FreezeCommand;
import com.galtenia.essenstaff.commands.GStaffCommand;
import com.galtenia.essenstaff.commands.OperatorChatCommand;
import com.galtenia.essenstaff.commands.ReportCommand;
import com.galtenia.essenstaff.commands.StaffChatCommand;
import com.galtenia.essenstaff.commands.StaffModeCommand;
import com.galtenia.essenstaff.commands.StaffStatsCommand;
import com.galtenia.essenstaff.listeners.BungeeListener;
import com.galtenia.essenstaff.listeners.StaffListeners;
import com.galtenia.essenstaff.managers.PlaytimeManager;
import com.galtenia.essenstaff.managers.StaffManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Set first thing in onEnable, so it stays null until the plug-in is enabled.
     */
    private static Main instance;

    private StaffManager staffManager;
    private PlaytimeManager playtimeManager;

    // Resultado de la comprobación de actualizaciones (se escribe desde otro hilo)
    private volatile boolean actualizacionDisponible = false;
    private volatile String ultimaVersion;

    @Override
    public void onEnable() {
        instance = this;
        // Writes config.yml to the data folder only when it is not already there; every getConfig
        // lookup below reads from it.
        saveDefaultConfig();

        // Both managers load their YAML files here, before any command can read them.
        playtimeManager = new PlaytimeManager(this);
        staffManager = new StaffManager(this);

        registrarComando("staff", new StaffModeCommand());
        registrarComando("freeze", new FreezeCommand());
        registrarComando("sc", new StaffChatCommand());
        registrarComando("oc", new OperatorChatCommand());
        registrarComando("report", new ReportCommand());
        registrarComando("atender", new AttendReportCommand());
        registrarComando("gstaff", new GStaffCommand());
        registrarComando("staffstats", new StaffStatsCommand());

        getServer().getPluginManager().registerEvents(new StaffListeners(), this);

        // Canal de BungeeCord: chat de staff y reportes entre servidores
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", new BungeeListener());

        comprobarActualizaciones();
    }

    @Override
    public void onDisable() {
        // Devolvemos el inventario a los staff conectados; el Modo Staff guardado vuelve al entrar
        for (Player player : Bukkit.getOnlinePlayers()) {
            // For a player in staff mode this also ends the playtime session and rewrites
            // playtime.yml, so time counted up to shutdown is kept.
            staffManager.removeStaffFromRAM(player);
        }
    }

    // Registra el ejecutor y, si lo tiene, el autocompletado de un comando de plugin.yml
    private void registrarComando(String nombre, CommandExecutor ejecutor) {
        getCommand(nombre).setExecutor(ejecutor);
        // Only executors that also implement TabCompleter get a completer set here.
        if (ejecutor instanceof TabCompleter completador) {
            getCommand(nombre).setTabCompleter(completador);
        }
    }

    // Lee de la API de Modrinth la versión más reciente, fuera del hilo principal
    private void comprobarActualizaciones() {
        // The version and the URL are read on the calling thread; only the request runs in the
        // background.
        String versionActual = getDescription().getVersion();
        // With the empty default the request cannot be built, and that exception is only logged by
        // the catch below.
        String url = getConfig().getString("update-check-url", "");
        CompletableFuture.runAsync(() -> {
            try {
                HttpRequest peticion = HttpRequest.newBuilder(URI.create(url))
                        .header("User-Agent", "EssenStaff/" + versionActual).build();
                HttpResponse<String> respuesta = HttpClient.newHttpClient().send(peticion, HttpResponse.BodyHandlers.ofString());
                JsonArray versiones = JsonParser.parseString(respuesta.body()).getAsJsonArray();
                // Modrinth devuelve primero la versión más reciente
                ultimaVersion = versiones.get(0).getAsJsonObject().get("version_number").getAsString();
                // Plain string inequality with no ordering, so any listed version other than the
                // running one sets the flag.
                actualizacionDisponible = !ultimaVersion.equals(versionActual);
            } catch (Exception e) {
                // Network, parse and JSON-shape errors all end here.
                getLogger().warning("No se pudo comprobar si hay actualizaciones: " + e);
            }
        });
    }

    public static Main getInstance() {
        return instance;
    }

    public StaffManager getStaffManager() {
        return staffManager;
    }

    public PlaytimeManager getPlaytimeManager() {
        return playtimeManager;
    }

    /**
     * False until the background check has finished and found a different version.
     */
    public boolean isActualizacionDisponible() {
        return actualizacionDisponible;
    }

    /**
     * Null until a check has read the version list successfully.
     */
    public String getUltimaVersion() {
        return ultimaVersion;
    }
}

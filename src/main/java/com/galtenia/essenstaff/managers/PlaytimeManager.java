/*
 * Keeps each player's accumulated staff-mode time. iniciarSesion notes when a session begins, and
 * terminarSesion adds the elapsed milliseconds to the stored total and rewrites playtime.yml.
 * getFormattedTime reports the stored total plus any open session. Open sessions live only in
 * memory.
 */
package com.galtenia.essenstaff.managers;

import com.galtenia.essenstaff.Main;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

// Tiempo que cada jugador pasa en Modo Staff, guardado en milisegundos por UUID en playtime.yml
public class PlaytimeManager {

    private final Main plugin;
    private final File archivo;
    private final YamlConfiguration datos;

    // Momento en que empezó cada sesión de Modo Staff en curso
    private final Map<UUID, Long> sesiones = new HashMap<>();

    public PlaytimeManager(Main plugin) {
        this.plugin = plugin;
        this.archivo = new File(plugin.getDataFolder(), "playtime.yml");
        // A missing file loads as an empty configuration, so getLong gives 0 for every player.
        this.datos = YamlConfiguration.loadConfiguration(archivo);
    }

    public void iniciarSesion(UUID uuid) {
        // putIfAbsent keeps the original start when a session is already open, so a repeated call
        // does not drop time already counted.
        sesiones.putIfAbsent(uuid, System.currentTimeMillis());
    }

    // Suma la sesión en curso al total y lo guarda
    public void terminarSesion(UUID uuid) {
        Long inicio = sesiones.remove(uuid);
        // With no open session nothing is added and the file is not written.
        if (inicio == null) return;
        datos.set(uuid.toString(), datos.getLong(uuid.toString()) + System.currentTimeMillis() - inicio);
        try {
            datos.save(archivo);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "No se pudo guardar playtime.yml", e);
        }
    }

    // Total con la sesión en curso, p. ej. "1h 4m 2s"; "0s" si no hay registro
    public String getFormattedTime(UUID uuid) {
        long milis = datos.getLong(uuid.toString());
        Long inicio = sesiones.get(uuid);
        if (inicio != null) milis += System.currentTimeMillis() - inicio;

        long segundos = milis / 1000;
        // Days are not wrapped. For example, 3842 s gives {0, 1, 4, 2} and "1h 4m 2s", and zero
        // units are skipped, so 3602 s gives "1h 2s".
        long[] valores = {segundos / 86400, segundos / 3600 % 24, segundos / 60 % 60, segundos % 60};
        String[] unidades = {"d", "h", "m", "s"};
        StringJoiner texto = new StringJoiner(" ");
        for (int i = 0; i < valores.length; i++) {
            if (valores[i] > 0) texto.add(valores[i] + unidades[i]);
        }
        return texto.length() == 0 ? "0s" : texto.toString();
    }
}

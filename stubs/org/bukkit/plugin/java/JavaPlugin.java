// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

/** Base of the plug-in: config.yml in its data folder, with the jar's config.yml as defaults. */
public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;

    /** Called by the server when it loads the plug-in, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        // This is a plain Logger, whereas the real JavaPlugin's PluginLogger prefixes each message
        // with the plug-in name.
        this.logger = Logger.getLogger(description.getName());
    }

    public void onEnable() {}
    public void onDisable() {}

    public Server getServer() { return server; }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Command getCommand(String name) { return server.getCommand(name); }

    public YamlConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            try (InputStream in = resource()) {
                // If the jar has no config.yml, in is null and this throws NullPointerException,
                // whereas the real JavaPlugin just leaves the defaults unset.
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = resource()) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private InputStream resource() { return getClass().getClassLoader().getResourceAsStream("config.yml"); }
}

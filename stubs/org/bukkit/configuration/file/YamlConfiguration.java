// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read and written with snakeyaml. */
public class YamlConfiguration extends ConfigurationSection {

    public YamlConfiguration() { this(new LinkedHashMap<>()); }

    private YamlConfiguration(Map<String, Object> map) { super(map); }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        Map<String, Object> map = new Yaml().load(reader);
        return new YamlConfiguration(map == null ? new LinkedHashMap<>() : map);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            // A read failure throws here, unlike Bukkit, which logs it and returns an empty
            // configuration.
            throw new UncheckedIOException(e);
        }
    }

    public void setDefaults(ConfigurationSection defaults) { this.defaults = defaults; }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}

// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.plugin;

import java.util.Map;

/** The plug-in's plugin.yml. */
public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(Map<String, Object> yml) { this.yml = yml; }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
}

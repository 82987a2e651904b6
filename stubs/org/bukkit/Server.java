// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import standin.LuckPermsStandIn;

/**
 * The stand-in Minecraft server: loads the plug-in from plugin.yml, lets players join, type, and
 * quit, runs commands and events, and keeps every message that players and the console receive.
 * With echo on, it prints each of them.
 */
public class Server {
    private final List<Player> seen = new CopyOnWriteArrayList<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final List<String> consoleMessages = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final Messenger messenger = new Messenger();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final boolean echo;
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) {
            consoleMessages.add(message);
            print("Consola", message);
        }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    public Server(boolean echo) {
        this.echo = echo;
        Bukkit.setServer(this);
        LuckPermsStandIn.register();
    }

    public void print(String who, String text) {
        if (echo) System.out.println("[" + who + "] " + ChatColor.stripColor(text));
    }

    /** Loads the plug-in named in plugin.yml and enables it, as the host does. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File dataFolder) throws ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        ((Map<String, Map<String, Object>>) yml.get("commands")).forEach((name, props) -> {
            Command command = new Command();
            commands.put(name, command);
            if (props != null && props.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(a -> commands.put(a.toString(), command));
            }
        });
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, dataFolder);
        // Only onEnable runs here; Bukkit calls onLoad on a plug-in before enabling it.
        plugin.onEnable();
        return plugin;
    }

    public void disable() { plugin.onDisable(); }

    public Player join(String name, String... permissions) {
        Player player = getPlayerExact(name, seen);
        if (player == null) {
            player = new Player(this, name, Player.offlineUuid(name), new Location(world, 0.5, 64, 0.5, 0, 0));
            seen.add(player);
        }
        player.setOnline(true, permissions);
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        player.setOnline(false);
    }

    /** What a player types: a command when it starts with '/', else a chat line. */
    public void chat(Player player, String text) {
        // A chat line fires no chat event here, unlike Bukkit, and goes straight to every online
        // player.
        if (!text.startsWith("/")) {
            online.forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
            return;
        }
        if (!pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, text)).isCancelled()) {
            dispatch(player, text.substring(1));
        }
    }

    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        // Only plugin.yml commands and their aliases exist here, so built-in ones such as gamemode
        // also get this reply, unlike on a real server.
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The suggestions for a partly typed line (without '/'); null from a completer means online names. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        List<String> answer = commands.get(words[0].toLowerCase()).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (answer != null) return answer;
        String typed = words[words.length - 1].toLowerCase();
        return online.stream().map(Player::getName).filter(n -> n.toLowerCase().startsWith(typed)).toList();
    }

    public void tick() { scheduler.tick(); }

    public World getWorld() { return world; }
    public Command getCommand(String name) { return commands.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public Messenger getMessenger() { return messenger; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public List<String> getConsoleMessages() { return consoleMessages; }
    public List<Player> getSeenPlayers() { return seen; }
    public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableList(online); }

    public Player getPlayerExact(String name) { return getPlayerExact(name, online); }

    private static Player getPlayerExact(String name, List<Player> players) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** An online player by exact name, else the shortest online name that starts with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        return online.stream().filter(p -> p.getName().toLowerCase().startsWith(name.toLowerCase()))
                .min((a, b) -> a.getName().length() - b.getName().length()).orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player known = getPlayerExact(name, seen);
        return known != null ? known : new Player(this, name, Player.offlineUuid(name), null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        return seen.stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new Player(this, null, id, null));
    }
}

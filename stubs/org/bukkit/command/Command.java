// Stand-in (stubs/) for the Bukkit API of a Minecraft server, written from the plug-in's calls: not the real server.
package org.bukkit.command;

import java.util.List;

/** A command of plugin.yml, run by its executor; null from the completer means online names. */
public class Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, no plugin.yml permission check and no usage message when this returns
        // false.
        return executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
    }
}

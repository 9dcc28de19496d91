// Stand-in for Bukkit's PluginCommand: a command from plugin.yml, run by its plug-in's executor.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

	private final Plugin plugin;
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, Plugin plugin) {
		super(name);
		this.plugin = plugin;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor != null && executor.onCommand(sender, this, label, args);
	}

	/**
	 * A completer that answers null, or none, gets the online players whose names start with the
	 * last argument.
	 */
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		List<String> list = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
		if(list != null) {
			return list;
		}
		list = new ArrayList<>();
		for(Player player : Bukkit.players().values()) {
			if(player.getName().toLowerCase().startsWith(args[args.length - 1].toLowerCase())) {
				list.add(player.getName());
			}
		}
		return list;
	}
}

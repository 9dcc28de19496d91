// Stand-in for the Bukkit server's static entry point: the online players, plug-ins, scheduler,
// services and console of the server that stub.Console runs.
package org.bukkit;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

import stub.Console;

public final class Bukkit {

	private static Map<String, Player> players;
	private static PluginManager pluginManager;
	private static BukkitScheduler scheduler;
	private static ServicesManager servicesManager;

	private static final CommandSender console = new CommandSender() {

		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}

		@Override
		public void sendMessage(String message) {
			Console.print(message);
		}
	};

	private Bukkit() {
	}

	/**
	 * Starts a server with no players, plug-ins, tasks or services.
	 */
	public static void start() {
		players = new LinkedHashMap<>();
		pluginManager = new PluginManager();
		scheduler = new BukkitScheduler();
		servicesManager = new ServicesManager();
	}

	/**
	 * @return online players by lowercased name
	 */
	public static Map<String, Player> players() {
		return players;
	}

	/**
	 * The owner is ignored in this stub, unlike Bukkit, whose inventory keeps it as its holder.
	 */
	public static Inventory createInventory(InventoryHolder owner, int size, String title) {
		return new Inventory(size, title);
	}

	// The name is matched ignoring case, as on the server.
	public static Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}

	public static PluginManager getPluginManager() {
		return pluginManager;
	}

	public static BukkitScheduler getScheduler() {
		return scheduler;
	}

	public static ServicesManager getServicesManager() {
		return servicesManager;
	}

	public static CommandSender getConsoleSender() {
		return console;
	}

	public static boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		PluginCommand command = pluginManager.getCommand(words[0].toLowerCase());
		if(command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		try {
			return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch(RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			return false;
		}
	}
}

// Stand-in for the Bukkit server's console, the jar's main: starts a server with the bank as its
// economy, enables the plug-in jars in plugins/, then reads one line at a time from standard
// input, runs one tick and prints what players and the console were sent, colour codes stripped.
package stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console {

	private static final StringBuilder out = new StringBuilder();

	private final Bank bank;

	/**
	 * Starts a server; with economy, the bank kept in bank.yml is registered as Vault's economy.
	 */
	public Console(boolean economy) {
		Bukkit.start();
		bank = economy ? new Bank(new File("bank.yml")) : null;
		if(bank != null) {
			Bukkit.getServicesManager().register(Economy.class, bank);
		}
	}

	public static void print(String line) {
		// Colour codes, a section sign and the character after it, are dropped here, where
		// Bukkit's console can show them as colours.
		out.append(line.replaceAll("§.", "")).append('\n');
	}

	/**
	 * Loads and enables the plug-in whose plugin.yml the class loader holds.
	 */
	public void load(ClassLoader loader) {
		try {
			Bukkit.getPluginManager().load(loader);
		} catch(Exception e) {
			e.printStackTrace();
			print("Could not load a plug-in: " + e);
		}
	}

	/**
	 * Runs one console line, then one tick.
	 * @return what was printed
	 */
	public String run(String line) {
		try {
			exec(line);
		} catch(RuntimeException e) {
			print("Error: " + (e.getMessage() == null ? e : e.getMessage()));
		}
		// Time moves only here, one tick per line, and on tick lines, while a Bukkit server ticks
		// about twenty times a second on its own, whatever the console does.
		Bukkit.getScheduler().tick();
		String printed = out.toString();
		out.setLength(0);
		return printed;
	}

	// A trailing space stays, as tab completion needs it.
	private void exec(String line) {
		String[] w = line.trim().split(" +");
		if(line.isBlank()) {
			return;
		} else if(w[0].startsWith("/")) {
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line.trim().substring(1));
			return;
		} else if(w.length > 1 && w[1].startsWith("/")) {
			Bukkit.dispatchCommand(player(w[0]), line.substring(line.indexOf('/') + 1));
			return;
		}
		switch(w[0]) {
		case "join" -> {
			if(Bukkit.getPlayerExact(w[1]) != null) {
				throw new IllegalArgumentException(w[1] + " is online already");
			}
			// No join event is called here, unlike a Bukkit server, which fires PlayerJoinEvent
			// for each player who joins.
			Bukkit.players().put(w[1].toLowerCase(), new Player(w[1]));
			print(w[1] + " joined the game");
		}
		case "quit" -> {
			Player p = player(w[1]);
			p.closeInventory();
			Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(p));
			Bukkit.players().remove(w[1].toLowerCase());
			print(p.getName() + " left the game");
		}
		case "op" -> {
			player(w[1]).setOp(true);
			print("Made " + w[1] + " a server operator");
		}
		case "perm" -> {
			player(w[1]).addPermission(w[2]);
			print("Gave " + w[1] + " " + w[2]);
		}
		case "give" -> give(player(w[1]), w);
		case "money" -> {
			bank.depositPlayer(() -> w[1], Double.parseDouble(w[2]));
			print(w[1] + "'s money: " + bank.format(bank.balance(w[1])));
		}
		case "tab" -> {
			String[] words = line.substring(line.indexOf('/') + 1).split(" ", -1);
			PluginCommand command = Bukkit.getPluginManager().getCommand(words[0].toLowerCase());
			if(command == null) {
				throw new IllegalArgumentException("Unknown command /" + words[0]);
			}
			print("Completions: " + command.tabComplete(player(w[1]), words[0], Arrays.copyOfRange(words, 1, words.length)));
		}
		case "click" -> {
			Player p = player(w[1]);
			Inventory open = p.getOpenInventory();
			if(open == null) {
				throw new IllegalArgumentException(w[1] + " has no window open");
			}
			boolean below = w[2].equals("inv");
			Inventory clicked = below ? p.getInventory() : open;
			int slot = Integer.parseInt(w[below ? 3 : 2]);
			if(slot < 0 || slot >= clicked.getSize()) {
				throw new IllegalArgumentException("No slot " + slot + " there");
			}
			// The event is only called, and no item moves whatever its handlers do, while on a
			// Bukkit server a click that is not cancelled moves or picks up the item.
			Bukkit.getPluginManager().callEvent(new InventoryClickEvent(p, open, clicked, slot));
		}
		case "close" -> player(w[1]).closeInventory();
		case "look" -> look(player(w[1]));
		case "tick" -> {
			for(int i = 0; i < Integer.parseInt(w[1]); i++) {
				Bukkit.getScheduler().tick();
			}
		}
		case "stop" -> {
			Bukkit.getPluginManager().disablePlugins();
			print("Server stopped");
		}
		default -> throw new IllegalArgumentException("Unknown line: " + line);
		}
	}

	private static Player player(String name) {
		Player p = Bukkit.getPlayerExact(name);
		if(p == null) {
			throw new IllegalArgumentException("No player " + name + " is online");
		}
		return p;
	}

	// give NAME MATERIAL [AMOUNT] [DISPLAY NAME]
	private static void give(Player p, String[] w) {
		Material material = Material.getMaterial(w[2].toUpperCase());
		if(material == null) {
			throw new IllegalArgumentException("Unknown material " + w[2]);
		}
		ItemStack item = new ItemStack(material, w.length > 3 ? Integer.parseInt(w[3]) : 1);
		if(w.length > 4) {
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(String.join(" ", Arrays.copyOfRange(w, 4, w.length)));
			item.setItemMeta(meta);
		}
		HashMap<Integer, ItemStack> left = p.getInventory().addItem(item);
		print("Gave " + item.getAmount() + " " + material + " to " + p.getName() + (left.isEmpty() ? "" : ", " + left.get(0).getAmount() + " did not fit"));
	}

	private void look(Player p) {
		Inventory open = p.getOpenInventory();
		print(p.getName() + (open == null ? " has no window open" : " sees \"" + open.getName() + "\""));
		if(open != null) {
			describe(open);
		}
		print(p.getName() + "'s inventory:");
		describe(p.getInventory());
		if(bank != null) {
			print(p.getName() + "'s money: " + bank.format(bank.balance(p.getName())));
		}
	}

	private static void describe(Inventory inventory) {
		for(int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if(item == null || item.getType() == Material.AIR) {
				continue;
			}
			ItemMeta meta = item.getItemMeta();
			print("  " + slot + ": " + item.getType() + (item.getDurability() != 0 ? ":" + item.getDurability() : "") + " x" + item.getAmount()
					+ (meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "") + (meta.hasLore() ? " " + meta.getLore() : ""));
		}
	}

	public static void main(String[] args) throws IOException {
		Console console = new Console(!Arrays.asList(args).contains("--no-economy"));
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars) {
			console.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
		}
		System.out.print(console.run(""));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			System.out.print(console.run(line));
			System.out.flush();
		}
		System.out.print(console.run("stop"));
	}
}

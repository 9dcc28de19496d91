package cluster.trading;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;

import stub.Console;

/**
 * Runs the stand-in server in target/ with the plug-in loaded from the test class path, as the
 * server loads it from its jar, and types console lines into it.
 */
abstract class ServerTest {

	static final File DATA = new File("plugins/InventoryMarket");

	Console console;
	final List<String> sent = new ArrayList<>();

	/**
	 * Starts a server in a fresh folder; given paths and values, config.yml is written with them
	 * first.
	 */
	String start(Object... config) throws IOException {
		delete(new File("plugins"));
		new File("bank.yml").delete();
		if(config.length > 0) {
			config(config);
		}
		return boot(true);
	}

	String boot(boolean economy) {
		console = new Console(economy);
		console.load(getClass().getClassLoader());
		return console.run("");
	}

	static void config(Object... pathsAndValues) throws IOException {
		FileConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(ServerTest.class.getResourceAsStream("/config.yml"), StandardCharsets.UTF_8));
		for(int i = 0; i < pathsAndValues.length; i += 2) {
			config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
		}
		DATA.mkdirs();
		config.save(new File(DATA, "config.yml"));
	}

	String run(String... lines) {
		String out = "";
		for(String line : lines) {
			out += console.run(line);
		}
		return out;
	}

	/**
	 * Lists count items of the material, given to the player one at a time, through My items at
	 * 10 each. The player's first inventory slot must be free.
	 */
	String sell(String player, String material, int count) {
		String out = Bukkit.getPlayerExact(player) == null ? run("join " + player) : "";
		out += run(player + " /market open", "click " + player + " 22");
		for(int i = 0; i < count; i++) {
			out += run("give " + player + " " + material, "click " + player + " inv 0", "click " + player + " 16", "click " + player + " 26");
		}
		return out;
	}

	/**
	 * @return a sender that keeps what it is sent in sent
	 */
	CommandSender sender(boolean permitted) {
		return new CommandSender() {

			@Override
			public String getName() {
				return "tester";
			}

			@Override
			public boolean hasPermission(String node) {
				return permitted;
			}

			@Override
			public void sendMessage(String message) {
				sent.add(message);
			}
		};
	}

	@AfterEach
	void stopServer() {
		if(console != null) {
			console.run("stop");
		}
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if(files != null) {
			for(File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}

/*
 * Holds the configurable chat messages, each loaded from "messages.<name>" as one string or a list
 * of lines. Sending goes through Sender, which collects placeholder replacements and then sends
 * every line with '&' turned into '§'. A message with no config entry has no lines: sending it
 * does nothing, and get returns an empty string.
 */
package cluster.trading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public enum Message {

	noPermission,
	itemAdded,
	categoryNotFound,
	incorrectPrice,
	menuReloaded,
	notEnoughtMoney,
	givenMoney,
	fullInventory,
	orderLimit,
	;

	private static Map<Message, List<String>> msg = new HashMap<>();

	/**
	 * Clears the old map first, so a reload drops messages removed from the config; an underscore
	 * in a constant name would become a nested key.
	 */
	public static void load(FileConfiguration config) {
		msg.clear();
		for(Message m : values()) {
			Object obj = config.get("messages." + m.name().replace("_", "."));
			// Values of any type other than a list or a string are ignored.
			if(obj instanceof List) {
				msg.put(m, (List<String>) obj);
			} else if(obj instanceof String) {
				List<String> list = new ArrayList<>();
				list.add((String) obj);
				msg.put(m, list);
			}
		}
	}

	/**
	 * Send message to player
	 * @param sender
	 */
	public void send(CommandSender sender) {
		new Sender(this).send(sender);
	}

	/**
	 * Starts a builder; for example replace("{price}", "10").send(p) sends each line with
	 * "{price}" changed to "10".
	 */
	public Sender replace(String from, String to) {
		return new Sender(this).replace(from, to);
	}

	public class Sender {

		private Message msg;
		private Map<String, String> cache = new HashMap<>();

		public Sender(Message msg) {
			this.msg = msg;
		}

		public Sender replace(String from, String to) {
			cache.put(from, to);
			return this;
		}

		public void send(CommandSender player) {
			List<String> lines = Message.msg.get(msg);
			if(lines == null) {
				return;
			}
			for(String line : lines) {
				player.sendMessage(placeholders(line));
			}
		}

		private String placeholders(String input) {
			input = input.replace("&", "§");
			// Replacements run only on lines containing '%' or '{', so placeholder keys need one
			// of those characters.
			if(!input.contains("%") && !input.contains("{")) {
				return input;
			}
			for(Map.Entry<String, String> entry : cache.entrySet()) {
				input = input.replace(entry.getKey(), entry.getValue());
			}
			return input;
		}

	}

	/**
	 * @return message string
	 */
	public String get() {
		// Joins every line with newlines, applying the same '&' conversion but no placeholders.
		List<String> lines = lines();
		if(lines == null || lines.isEmpty()) {
			return "";
		}
		String line = "";
		for(String s : lines) {
			line += s.replace("&", "§") + '\n';
		}
		return line.substring(0, line.length() - 1);
	}

	/**
	 * @return message as a string lines
	 */
	public List<String> lines() {
		return msg.get(this);
	}

}

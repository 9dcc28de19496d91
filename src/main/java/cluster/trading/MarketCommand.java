/*
 * Handles the market command, whose subcommands open the main menu for oneself or another player
 * and reload the plugin. Each subcommand is checked against its own permission, and a subcommand
 * the sender lacks permission for is reported as unknown. Tab completion offers only the
 * subcommands the sender may use.
 */
package cluster.trading;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MarketCommand implements CommandExecutor, TabCompleter {

	private static final String prefix = "§2§lMarket §3> §f";

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// With no arguments, shows a usage line for each permitted subcommand, or the
		// no-permission message if none is permitted.
		if(args.length == 0) {
			boolean has = false;
			if(sender.hasPermission("market.command.open")) {
				has = true;
				sender.sendMessage(prefix + "Open trading menu - /" + label + " open [player]");
			}
			if(sender.hasPermission("market.command.reload")) {
				has = true;
				sender.sendMessage(prefix + "Reload config and shops - /" + label + " reload");
			}
			if(!has) {
				Message.noPermission.send(sender);
			}
			return true;
		} else {
			if(args[0].equalsIgnoreCase("open") && sender.hasPermission("market.command.open")) {
				Player p = null;
				// Without a target name, only a player sender can be opened for; the console is
				// shown the required form instead.
				if(args.length < 2) {
					if(!(sender instanceof Player)) {
						sender.sendMessage(prefix + "Open menu - /" + label + " open <player>");
						return true;
					}
					p = (Player) sender;
				} else {
					// Naming another player needs the extra permission; without it the command
					// ends silently.
					if(!sender.hasPermission("market.command.open.others")) {
						return true;
					}
					p = Bukkit.getPlayerExact(args[1]);
					if(p == null) {
						sender.sendMessage(prefix + "§cPlayer " + args[1] + " not found");
						return true;
					}
				}
				p.openInventory(InventoryMarket.main().i());
			} else if(args[0].equalsIgnoreCase("reload") && sender.hasPermission("market.command.reload")) {
				if(InventoryMarket.instance().reload()) {
					sender.sendMessage(prefix + "§aConfiguration and shops successfully reloaded!");
				} else {
					sender.sendMessage(prefix + "§cAn error occurred. Check the console.");
				}
			} else {
				sender.sendMessage(prefix + "§cUnknown command: " + args[0]);
			}
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length == 1) {
			List<String> list = new ArrayList<>();
			if(sender.hasPermission("market.command.open")) {
				list.add("open");
			}
			if(sender.hasPermission("market.command.reload")) {
				list.add("reload");
			}
			return filter(list, args);
		} else if(args.length == 2) {
			// Returning null lets Bukkit fall back to its default completion, which suggests
			// online player names.
			if(args[0].equalsIgnoreCase("open") && sender.hasPermission("market.command.open.others")) {
				return null;
			}
		}
		return new ArrayList<>();
	}

	/**
	 * Keeps candidates starting with the last typed argument in lower case; for example "Re"
	 * becomes "re" and keeps "reload".
	 */
	private List<String> filter(List<String> list, String[] args) {
		String last = args[args.length - 1];
		List<String> r = new ArrayList<>();
		for(String s : list) {
			if(s.startsWith(last.toLowerCase())) {
				r.add(s);
			}
		}
		return r;
	}

}

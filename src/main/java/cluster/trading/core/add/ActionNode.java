/*
 * Builds one clickable button of the add-item window from its config section under
 * addItemInventory.nodes, holding its icon, its slot and an optional action with a whole-number
 * argument; the window asks each node for a copy of its icon with the current price filled in, and
 * for the action to run when its slot is clicked.
 */
package cluster.trading.core.add;

import cluster.trading.InventoryMarket;
import cluster.trading.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ActionNode {
	private Action type;
	/**
	 * Stays 0 unless the action text carries a number after a space.
	 */
	private int arg; // optional
	
	private ItemStack icon;
	private int slot;
	
	public static enum Action {
		submit, cancel, input, inc, dec
	}
	
	/**
	 * Throws when the icon or the action text can't be read; a node with no action key keeps a
	 * null type and only shows its icon.
	 */
	public ActionNode(String key) {
		FileConfiguration config = InventoryMarket.instance().getConfig();
		
		icon = Utils.deserialize("addItemInventory.nodes." + key);
		if(icon == null) throw new IllegalArgumentException("Node " + key + " is not defined properly!");
		
		slot = config.getInt("addItemInventory.nodes." + key + ".slot", -1);
		String action = config.getString("addItemInventory.nodes." + key + ".action");
		if(action == null) return;
		
		// "inc 5" splits into action inc and argument 5; only the first space splits, so text
		// after it that isn't a whole number makes parseInt throw.
		if(action.contains(" ")) {
			String[] arr = action.split(" ", 2);
			type = Action.valueOf(arr[0]);
			arg = Integer.parseInt(arr[1]);
		}else{
			type = Action.valueOf(action);
			if(type == Action.inc || type == Action.dec)
				throw new IllegalArgumentException(type + " action must have an argument");
		
		}
	}
	
	/**
	 * Works on a clone so the stored icon keeps its {price} placeholders for later refreshes.
	 */
	public ItemStack getItem(String price) {
		ItemStack item = icon.clone();
		ItemMeta meta = item.getItemMeta();
		List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<String>();
		List<String> lorez = new ArrayList<String>();
		for(String line : lore)
			lorez.add(line.replace("{price}", price));
		meta.setLore(lorez);
		item.setItemMeta(meta);
		return item;
	}
	public int getSlot() {
		return slot;
	}
	public Action getAction() {
		return type;
	}
	public int getArgument() {
		return arg;
	}
}

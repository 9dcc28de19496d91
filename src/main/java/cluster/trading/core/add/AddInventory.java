/*
 * Runs the window where a player sets a price for an item before listing it. reload reads the
 * title, row count, item slot and the ActionNode buttons from config; createSession builds a
 * window per player, places the item and the buttons, and keeps the AddSession in sessions keyed
 * by player. Clicks go to execClick, which finds the node by slot and then changes the price,
 * submits, or goes back to the player's item list; updatePrice redraws the buttons after a price
 * change.
 */
package cluster.trading.core.add;

import cluster.trading.InventoryMarket;
import cluster.trading.Message;
import cluster.trading.core.player.AddSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class AddInventory {
	private String name;
	private int rows;
	private int itemSlot;
	private List<ActionNode> nodes;
	
	/**
	 * Holds one session per player; a second createSession for the same player replaces the
	 * earlier entry.
	 */
	public Map<Player, AddSession> sessions;
	
	public AddInventory() {
		nodes = new ArrayList<ActionNode>();
		sessions = new HashMap<Player, AddSession>();
		
		reload();
	}

	/**
	 * Returns false when any node fails to load; the failing node is logged and skipped while the
	 * others are kept. A missing nodes section leaves the window without buttons and still counts
	 * as success.
	 */
	public boolean reload() {
		// Cleared first so a reload doesn't add a second set of buttons on top of the old ones.
		nodes.clear();
		
		FileConfiguration config = InventoryMarket.instance().getConfig();
		
		// Turns & colour codes into the section sign Minecraft uses for text formatting.
		this.name = config.getString("addItemInventory.name", "Add item").replace("&", "§");
		this.rows = config.getInt("addItemInventory.rows", 1);
		this.itemSlot = config.getInt("addItemInventory.itemSlot", 6);
		
		ConfigurationSection sec = config.getConfigurationSection("addItemInventory.nodes");
		if(sec == null) return true;
		Set<String> keys = sec.getKeys(false);
		if(keys == null) return true;
		
		boolean success = true;
		for(String key : keys)
			try {
				nodes.add(new ActionNode(key));
			}catch(Exception e) {
				InventoryMarket.error("Failed to add ActionNode: " + key, e);
				success = false;
			}
		
		return success;
	}
	
	public void close() {
		// A copy, as closing a session's window removes it from sessions.
		for(AddSession session : new ArrayList<>(sessions.values()))
			session.close();
		sessions.clear();
	}
	
	public void createSession(Player player, int slot, ItemStack item) {
		AddSession session = createInventory(player, slot, item);
		sessions.put(player, session);
		session.open();
	}
	
	/**
	 * The window size is rows * 9, so rows 1 gives 9 slots; itemSlot and every node slot must fall
	 * inside that range.
	 */
	@SuppressWarnings("deprecation") private AddSession createInventory(Player player, int slot, ItemStack item) {
		Inventory inventory = Bukkit.createInventory(player, rows * 9, name);
		
		AddSession session = new AddSession(player, inventory);
		// The price text is taken from the new session before any click, so the buttons show its
		// starting price.
		String price = String.valueOf(session.getPrice());
		inventory.setItem(itemSlot, item);
		for(ActionNode node : nodes)
			inventory.setItem(node.getSlot(), node.getItem(price));
		
		session.store(slot, item); // store inventory slot and item
		
		return session;
	}
	/**
	 * Needed after each setPrice, since a button's lore text is fixed when its icon is built.
	 */
	public void updatePrice(AddSession session) {
		String price = String.valueOf(session.getPrice());
		for(ActionNode node : nodes) session.i().setItem(node.getSlot(), node.getItem(price));
	}
	
	public void execClick(AddSession session, int slot) {
		ActionNode node = getNode(slot);
		if(node == null || node.getAction() == null) return;
		
		switch(node.getAction()) {
		case cancel:
			InventoryMarket.myItems().openSession(session.getPlayer());
			break;
		case dec:
			int decValue = node.getArgument();
			// Clamped at zero: a price of 3 with a "dec 5" button becomes 0, not -2.
			session.setPrice(Math.max(session.getPrice() - decValue, 0.0));
			break;
		case inc:
			int incValue = node.getArgument();
			session.setPrice(session.getPrice() + incValue);
			break;
		case input:
			session.getPlayer().sendMessage("soon!");
			break;
		case submit:
			// The player is sent back to the item list only when submit reports success; otherwise
			// this click does nothing more.
			if(session.submit()) {
				Message.itemAdded.send(session.getPlayer());
				InventoryMarket.myItems().removeSession(session.getPlayer());
				InventoryMarket.myItems().openSession(session.getPlayer());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The first node whose slot matches wins, so with duplicate slots the later nodes are never
	 * reached.
	 */
	public ActionNode getNode(int slot) {
		for(ActionNode node : nodes)
			if(node.getSlot() == slot)
				return node;
		return null;
	}
}

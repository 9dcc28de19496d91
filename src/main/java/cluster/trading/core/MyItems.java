/*
 * Builds and keeps each player's paged view of the items they sell, reading page layout, button
 * slots and button items from config. openSession reuses a cached PlayerSession or builds one by
 * scanning every storage of the main menu for items whose owner name matches the player's. Those
 * items are laid out over pages along the slot pattern, and reopenSession always rebuilds the
 * session. fillInv draws the navigation and balance buttons on a page, and removeSession and close
 * drop sessions.
 */
package cluster.trading.core;

import cluster.trading.IntegerPattern;
import cluster.trading.InventoryMarket;
import cluster.trading.Utils;
import cluster.trading.core.add.AddInventory;
import cluster.trading.core.node.Item;
import cluster.trading.core.player.PlayerItem;
import cluster.trading.core.player.PlayerPage;
import cluster.trading.core.player.PlayerSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MyItems {
	
	/**
	 * Keyed by player; CategoriedStorage.removeItem reaches in here to take a removed item out of
	 * its owner's session.
	 */
	public Map<Player, PlayerSession> sessions = new HashMap<>();
	private AddInventory add;
	private int rows;
	private String name;
	/**
	 * Button slots read by other classes. These getInt calls give no default, so a missing key
	 * yields 0.
	 */
	public int back;
	public int next;
	public int prev;
	public int balance;
	private ItemStack backItem;
	private ItemStack nextActive;
	private ItemStack nextInactive;
	private ItemStack prevActive;
	private ItemStack prevInactive;
	public ItemStack balanceItem;
	private IntegerPattern pattern;
	
	public MyItems() {
		this.reload();
		add = new AddInventory();
	}
	
	public boolean reload() {
		FileConfiguration config = InventoryMarket.instance().getConfig();
		rows = config.getInt("myItemsMenu.rows", 3);
		name = config.getString("myItemsMenu.name", "My items").replace("&", "§");
		back = config.getInt("myItemsMenu.back.slot");
		next = config.getInt("myItemsMenu.nextPage.slot");
		prev = config.getInt("myItemsMenu.prevPage.slot");
		balance = config.getInt("myItemsMenu.balance.slot");
		backItem = Utils.deserialize("myItemsMenu.back");
		nextActive = Utils.deserialize("myItemsMenu.nextPage.active");
		nextInactive = Utils.deserialize("myItemsMenu.nextPage.inactive");
		prevActive = Utils.deserialize("myItemsMenu.prevPage.active");
		prevInactive = Utils.deserialize("myItemsMenu.prevPage.inactive");
		balanceItem = Utils.deserialize("myItemsMenu.balance");
		boolean success = true;
		try {
			pattern = IntegerPattern.compile(config.getString("myItemsMenu.usedSlots", "0-17"));
		} catch(Exception e) {
			InventoryMarket.error("Error while parsing pattern", e);
			// A pattern that fails to parse is logged and replaced by 0-17, but reload still
			// reports the failure.
			pattern = IntegerPattern.compile("0-17");
			success = false;
		}
		return success;
	}
	
	public void close()	{
		for(PlayerSession s : sessions.values()) {
			s.close();
		}
		sessions.clear();
	}
	
	public void openSession(Player p) {
		PlayerSession session = sessions.get(p);
		if(session != null) {
			session.open();
			return;
		}
		session = createInventory(p);
		sessions.put(p, session);
		session.open();
	}
	
	/**
	 * Drops any cached session and builds a new one, so items added or sold since the last build
	 * are shown.
	 */
	public void reopenSession(Player p) {
		sessions.remove(p);
		PlayerSession session = createInventory(p);
		sessions.put(p, session);
		session.open();
	}
	
	/**
	 * Items go onto pages in storage order, then in each storage's item order. When the pattern is
	 * full, the filled page is stored and a new one is started. The last page is added when it
	 * holds items, or when the session is still empty, so a player who owns nothing still gets a
	 * page.
	 */
	private PlayerSession createInventory(Player p) {
		Inventory i = Bukkit.createInventory(p, rows*9, name + "§0 #1");
		String playerName = p.getName();
		int slot = pattern.first();
		PlayerSession session = new PlayerSession(p);
		List<PlayerItem> items = new ArrayList<>();
		// The first page is titled #1, so the next page made is #2.
		int pageNumber = 2;
		for(CategoriedStorage cs : InventoryMarket.main().getStorages()) {
			for(Item item : cs.getItems()) {
				// Owner names are compared ignoring case.
				if(item.getOwner().equalsIgnoreCase(playerName)) {
					if(slot == -1) {
						session.addPage(new PlayerPage(i, items));
						i = Bukkit.createInventory(p, rows*9, name + "§0 #" + (pageNumber++));
						items = new ArrayList<>();
						slot = pattern.first();
					}
					i.setItem(slot, item.getOwnDisplayItem());
					items.add(new PlayerItem(item, slot));
					slot = pattern.next(slot);
				}
			}
		}
		if(!items.isEmpty() || session.isEmpty())
			session.addPage(new PlayerPage(i, items));
		session.fill();
		return session;
	}
	
	public AddInventory add() {
		return add;
	}
	
	/**
	 * prev and next choose between the active and inactive buttons; bal is drawn onto the balance
	 * item by Utils.balance.
	 */
	public void fillInv(Inventory i, boolean prev, boolean next, String bal) {
		i.setItem(back, backItem);
		i.setItem(this.prev, prev ? prevActive : prevInactive);
		i.setItem(this.next, next ? nextActive : nextInactive);
		i.setItem(balance, Utils.balance(balanceItem, bal));
	}

	/**
	 * Ends the session with close0 rather than close; a player without a session is ignored.
	 */
	public void removeSession(Player player) {
		PlayerSession s = sessions.remove(player);
		if(s != null) {
			s.close0();
		}
	}
}

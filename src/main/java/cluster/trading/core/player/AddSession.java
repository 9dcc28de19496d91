/*
 * Holds one player's listing in progress: the item taken from a slot of their inventory, its price
 * and whether the session has ended. setPrice redraws through the add menu. submit turns the item
 * and price into a new listing in its category's storage, while close puts the item back into its
 * slot.
 */
package cluster.trading.core.player;

import cluster.trading.InventoryMarket;
import cluster.trading.Message;
import cluster.trading.Utils;
import cluster.trading.core.CategoriedStorage;
import cluster.trading.core.node.Category;
import cluster.trading.core.node.Item;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class AddSession {
	private Player player;
	private Inventory inventory;
	/**
	 * A slot of -1 with a null store means nothing is held; restore checks both.
	 */
	private int storedSlot = -1;
	private ItemStack store = null;

	private double price;

	private boolean submitted = false;
	
	public AddSession(Player player, Inventory inventory) {
		this.player = player;
		this.inventory = inventory;
	}

	public void open() {
		player.openInventory(inventory);
	}
	
	public double getPrice() {
		return price;
	}

	public void updatePrice() {
		InventoryMarket.myItems().add().updatePrice(this);
	}

	public Inventory i() {
		return inventory;
	}

	public void store(int slot, ItemStack item) {
		storedSlot = slot;
		store = item;
	}

	public void restore() {
		if (store != null && storedSlot >= 0) {
			player.getInventory().setItem(storedSlot, store);
			store = null;
			storedSlot = -1;
		}
	}

	public boolean submit() {
		if (price <= 0) {
			if (Utils.addError != null)
				player.playSound(player.getLocation(), Utils.addError, 1, 1);
			
			Message.incorrectPrice.send(player);
			return false;
		}

		Category c = Utils.findCategory(store);
		
		if (c == null) {
			Message.categoryNotFound.send(player);
			return false;
		}
		
		CategoriedStorage storage = InventoryMarket.main().getStorage(c);
		
		if (storage == null) return false;
		
		storage.addItem(new Item(store, price, player.getName()));
		
		submitted = true;
		// Clearing store after listing keeps a later restore or close from handing the item back
		// too.
		store = null;
		storedSlot = -1;
		player.closeInventory();
		
		if (Utils.add != null)
			player.playSound(player.getLocation(), Utils.add, 1, 1);
		
		return true;
	}

	public boolean submitted() {
		return submitted;
	}

	public boolean click(InventoryClickEvent e) {
		Inventory clicked = e.getInventory();
		
		if (clicked == null) return false;
			
		if (!clicked.equals(inventory))
			return false;
		
		// Every click is cancelled while this menu is open, but only clicks inside the menu itself
		// reach execClick.
		e.setCancelled(true);
		
		if (!e.getInventory().equals(e.getClickedInventory()))
			return true;

		
		InventoryMarket.myItems().add().execClick(this, e.getSlot());
		
		return true;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPrice(double price) {
		this.price = price;
		updatePrice();
	}

	public void close() {
		// Marked submitted even though the item is returned rather than listed.
		submitted = true;
		restore();
		inventory.clear();
		player.closeInventory();
		
		Message.menuReloaded.send(player);
	}
}

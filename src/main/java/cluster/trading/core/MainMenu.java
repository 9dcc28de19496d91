/*
 * Builds the top-level market chest from config and owns one CategoriedStorage per category,
 * placing each category's icon at its slot. reload rebuilds everything and returns false if any
 * part failed, while the remaining parts still load. close empties the menu and every storage and
 * ends all pending buys. click sends a press either to the player's own-items view or to the first
 * page of the storage whose category sits at that slot.
 */
package cluster.trading.core;

import cluster.trading.InventoryMarket;
import cluster.trading.Message;
import cluster.trading.Utils;
import cluster.trading.core.node.Category;
import cluster.trading.core.pending.PendingBuy;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MainMenu {
	
	private Inventory inventory;
	private List<CategoriedStorage> storages = new ArrayList<>();
	private int myItemsSlot = -1;
	
	public MainMenu() {
		reload();
	}
	
	/**
	 * Only clears the storage list and replaces the inventory; it closes no views and ends no
	 * pending buys, so close has to run before it.
	 */
	public boolean reload() {
		boolean success = true;
		storages.clear();
		FileConfiguration config = InventoryMarket.instance().getConfig();
		String name = config.getString("mainMenu.name", "Market").replace("&", "§");
		int rows = config.getInt("mainMenu.rows", 1);
		inventory = Bukkit.createInventory(null, rows * 9, name);
		ItemStack myItemsNode = Utils.deserialize("mainMenu.nodes.myItems");
		myItemsSlot = -1;
		if(myItemsNode != null) {
			try {
				// A slot outside the chest makes setItem throw; the error is logged and the reload
				// is reported as failed.
				myItemsSlot = config.getInt("mainMenu.nodes.myItems.slot", 8);
				inventory.setItem(myItemsSlot, myItemsNode);
			} catch(Exception e) {
				InventoryMarket.error("Failed to set 'myItems'", e);
				success = false;
			}
		}
		// Uncategorized and special are added after the regular categories, so when slots collide,
		// getStorage by slot returns the regular category.
		for(Category cat : Category.getCategories()) {
			try {
				CategoriedStorage storage = new CategoriedStorage(cat);
				storages.add(storage);
				inventory.setItem(cat.getSlot(), cat.getIcon());
			} catch(Exception e) {
				InventoryMarket.error("Failed to add category " + cat.getId(), e);
				success = false;
			}
		}
		Category uncategorized = Category.uncategorized();
		if(uncategorized != null) {
			try {
				CategoriedStorage uncat = new CategoriedStorage(uncategorized);
				storages.add(uncat);
				inventory.setItem(uncategorized.getSlot(), uncategorized.getIcon());
			} catch(Exception e) {
				InventoryMarket.error("Failed to add category " + uncategorized.getId(), e);
				success = false;
			}
		}
		Category special = Category.special();
		if(special != null) {
			try {
				CategoriedStorage sp = new CategoriedStorage(special);
				storages.add(sp);
				inventory.setItem(special.getSlot(), special.getIcon());
			} catch(Exception e) {
				InventoryMarket.error("Failed to add category " + special.getId(), e);
				success = false;
			}
		}
		return success;
	}
	
	public void close() {
		inventory.clear();
		List<HumanEntity> v = inventory.getViewers();
		HumanEntity[] arr = v.toArray(new HumanEntity[v.size()]);
		for(int i = 0; i < arr.length; i++) {
			arr[i].closeInventory();
		}
		for(CategoriedStorage s : storages) {
			s.close();
		}
		// Each pending buyer is told the menu was reloaded. The queue is cleared after the loop,
		// not during it, so the iteration is left undisturbed.
		for(PendingBuy pb : PendingBuy.queue) {
			pb.close();
			Message.menuReloaded.send(pb.getPlayer());
		}
		PendingBuy.queue.clear();
	}
	
	public Inventory i() {
		return inventory;
	}
	
	/**
	 * The own-items slot is checked first and wins over a category at the same slot. Slots without
	 * a storage do nothing.
	 */
	public void click(Player p, int slot) {
		if(slot == myItemsSlot) {
			InventoryMarket.myItems().openSession(p);
			return;
		}
		CategoriedStorage c = getStorage(slot);
		if(c == null) return;
		Inventory i = c.getInventory(0);
		if(i == null) return;
		p.openInventory(i);
	}
	
	public List<CategoriedStorage> getStorages() {
		return storages;
	}

	public CategoriedStorage getStorage(int slot) {
		for(CategoriedStorage cs : storages) {
			if(cs.getCategory().getSlot() == slot) {
				return cs;
			}
		}
		return null;
	}

	/**
	 * Matches on the category id, ignoring case; the first match wins.
	 */
	public CategoriedStorage getStorage(String name) {
		for(CategoriedStorage cs : storages) {
			if(cs.getCategory().getId().equalsIgnoreCase(name)) {
				return cs;
			}
		}
		return null;
	}

	public CategoriedStorage getStorage(Category category) {
		for(CategoriedStorage cs : storages) {
			if(cs.getCategory().equals(category)) {
				return cs;
			}
		}
		return null;
	}
}

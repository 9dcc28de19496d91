/*
 * Builds and keeps the paged chest views of one market category. The constructor loads the
 * category's stored items through the loader, lays them out over pages along the slot pattern, and
 * sets back, previous and next buttons on each page. click turns a press on a page into navigation
 * or a PendingBuy. addItem places a new item at the first free position and stores it under a
 * fresh key, and removeItem deletes the stored entry, clears the slot and drops the item from the
 * owner's session. The items map (position to item) and the keys map (storage key to item) must
 * stay in step, because removal finds the key by item equality.
 */
package cluster.trading.core;

import cluster.trading.EconomyBridge;
import cluster.trading.IntegerPattern;
import cluster.trading.InventoryMarket;
import cluster.trading.Message;
import cluster.trading.Utils;
import cluster.trading.core.node.Category;
import cluster.trading.core.node.Item;
import cluster.trading.core.pending.PendingBuy;
import cluster.trading.core.player.PlayerSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CategoriedStorage {
	
	private String id;
	private Category category;
	private int rows;
	private String name;
	
	/**
	 * Slots of each page that may hold items; first gives the opening slot, and next returns -1
	 * once the page is full, which starts a new page.
	 */
	private IntegerPattern pattern;
	/**
	 * Pages in order: the list index is the ItemPosition page, counted from 0, while page titles
	 * count from #1.
	 */
	private List<Inventory> inventories = new ArrayList<>();
	private Map<ItemPosition, Item> items = new HashMap<>();
	/**
	 * Static, so it is shared by every storage and the keys handed out by addItem keep rising
	 * across all categories.
	 */
	private static long lastKey;
	
	public CategoriedStorage(Category category) {
		this.category = category;
		this.id = category.getId();
		if(id == null) {
			throw new IllegalArgumentException("Category id cannot be null");
		}
		// Also fills keys, so that every loaded item can later be deleted from the loader.
		List<Item> load = loadItems();
		FileConfiguration config = InventoryMarket.instance().getConfig();
		rows = category.getRows();
		name = category.getName();
		try {
			// The uncategorized and special categories read their slot pattern from a top-level
			// section named by their id, the others from under categories; both fall back to slots
			// 0-17.
			if(category == Category.uncategorized() || category == Category.special()) {
				pattern = IntegerPattern.compile(config.getString(id + ".inventory.usedSlots", "0-17"));
			} else {
				pattern = IntegerPattern.compile(config.getString("categories." + id + ".inventory.usedSlots", "0-17"));
			}
		} catch(Exception e) {
			InventoryMarket.error("Error while parsing pattern", e);
			pattern = IntegerPattern.compile("0-17");
		}
		
		// The first page is always created, even when the category has no items.
		Inventory inv = Bukkit.createInventory(null,  rows * 9, name + " §0#1");
		inventories.add(inv);
		int page = 0;
		int slot = pattern.first();
		
		for(Item item : load) {
			// When the pattern runs out, a new page is made, but it joins inventories only once an
			// item lands on it, so no empty trailing page appears. With 0-17, the 19th item goes
			// to page 1, slot 0, titled #2.
			if(slot == -1) {
				page++;
				slot = pattern.first();
				inv = Bukkit.createInventory(null,  rows * 9, name + " §0#" + (page+1));
			}
			
			ItemPosition pos = new ItemPosition(page, slot);
			inv.setItem(slot, item.getDisplayItem());
			items.put(pos, item);
			if(!inventories.contains(inv)) {
				inventories.add(inv);
			}
			slot = pattern.next(slot);
		}
		// After loading, inv is the last page. The first page gets an inactive previous button and
		// the last page an inactive next button. Each button is set only when the page is big
		// enough to hold its slot.
		boolean first = true;
		for(Inventory inventory : inventories) {
			if(inventory.getSize() > Utils.back) {
				inventory.setItem(Utils.back, Utils.backItem);
			}
			if(inventory.getSize() > Utils.prev) {
				inventory.setItem(Utils.prev, first ? Utils.prevInactive : Utils.prevActive);
			}
			first = false;
			if(inventory.getSize() > Utils.next) {
				inventory.setItem(Utils.next, inventory.equals(inv) ? Utils.nextInactive : Utils.nextActive);
			}
		}
		InventoryMarket.log("Category " + id + ": " + inventories.size() + " pages, " + items.size() + " items");
	}
	
	public Category getCategory() {
		return category;
	}
	
	public List<Inventory> getInventories() {
		return inventories;
	}
	
	public Collection<Item> getItems() {
		return items.values();
	}
	
	public Map<ItemPosition, Item> getMap() {
		return items;
	}

	public Inventory getInventory(int page) {
		return page < inventories.size() && page >= 0 ? inventories.get(page) : null;
	}
	
	/**
	 * Back opens the main menu, and next and prev open the neighbouring page when it exists.
	 * Because the buttons are checked first, any other slot is treated as a purchase.
	 */
	public void click(Player p, int page, int slot) {
		if(slot == Utils.back) {
			p.openInventory(InventoryMarket.main().i());
			return;
		}
		if(slot == Utils.next) {
			Inventory i = getInventory(page+1);
			if(i == null) return;
			p.openInventory(i);
			return;
		}
		if(slot == Utils.prev) {
			Inventory i = getInventory(page-1);
			if(i == null) return;
			p.openInventory(i);
			return;
		}
		// The buyer needs one empty slot of their own and enough money. After these checks, a
		// PendingBuy is made for this player, storage, position and item, and nothing else happens
		// here.
		if(p.getInventory().firstEmpty() == -1) return;
		ItemPosition pos = new ItemPosition(page, slot);
		Item result = getItem(pos);
		if(result == null) return;
		if(!EconomyBridge.hasMoney(p, result.getPrice())) {
			Message.notEnoughtMoney.replace("{money}", EconomyBridge.formatMoney(result.getPrice())).send(p);
			return;
		}
		new PendingBuy(p, this, pos, result);
	}
	
	public void addItem(Item item) {
		ItemPosition pos = firstEmpty();
		items.put(pos, item);
		// The constructor always leaves at least one page, so the old last page can be read here
		// and its next button switched to active.
		if(inventories.size() <= pos.getPage()) {
			Inventory newPage = Bukkit.createInventory(null, rows * 9, name + " §0#" + (pos.getPage()+1));
			if(newPage.getSize() > Utils.back) newPage.setItem(Utils.back, Utils.backItem);
			if(newPage.getSize() > Utils.prev) newPage.setItem(Utils.prev, Utils.prevActive);
			if(newPage.getSize() > Utils.next) newPage.setItem(Utils.next, Utils.nextInactive);
			Inventory last = inventories.get(inventories.size() - 1);
			if(last.getSize() > Utils.next) last.setItem(Utils.next, Utils.nextActive);
			inventories.add(newPage);
		}
		inventories.get(pos.getPage()).setItem(pos.getSlot(), item.getDisplayItem());
		// The current time in milliseconds is the storage key, past the last key given so that two
		// items added in the same millisecond keep apart. keys maps it back to the item so
		// deleteItem can remove the stored entry.
		lastKey = Math.max(System.currentTimeMillis(), lastKey + 1);
		String key = String.valueOf(lastKey);
		InventoryMarket.loader().set(key, item);
		keys.put(key, item);
	}
	
	/**
	 * The map is scanned with equals instead of items.get, because ItemPosition overrides equals
	 * but not hashCode, so two equal positions would normally hash apart.
	 */
	public Item getItem(ItemPosition pos) {
		Item item = null;
		for(Map.Entry<ItemPosition, Item> e: items.entrySet()) {
			if(e.getKey().equals(pos)) {
				item = e.getValue();
				break;
			}
		}
		return item;
	}

	// Looks up the item at the given position and removes it from the map
	public Item takeItem(ItemPosition pos) {
		Item item = null;
		for(Map.Entry<ItemPosition, Item> e: items.entrySet()) {
			if(e.getKey().equals(pos)) {
				item = e.getValue();
				// The loop breaks right after the removal, so the iterator is never advanced once
				// the map has changed.
				items.remove(e.getKey());
				break;
			}
		}
		return item;
	}
	
	/**
	 * Returns null and changes nothing when the item has no storage key, for example after an
	 * earlier removal. Otherwise it empties the slot, drops the map entry, and takes the item's
	 * own display out of the owner's session when the owner is online and has a session.
	 */
	public Item removeItem(Item item, ItemPosition pos) {
		if(!deleteItem(item)) return null;
		inventories.get(pos.getPage()).setItem(pos.getSlot(), null);
		takeItem(pos);		
		String owner = item.getOwner();
		Player player = Bukkit.getPlayerExact(owner);
		if(player != null) {
			PlayerSession s = InventoryMarket.myItems().sessions.get(player);
			if(s != null) {
				s.remove(item.getOwnDisplayItem());
			}
		}
		return item;
	}
	
	/**
	 * Fills the hole at pos with the item from the last position. The loop finds the highest page,
	 * then the highest slot on that page. Nothing happens when the last position is not after pos
	 * or its slot shows no item. For example, with items at 0:0, 0:1, 0:3, 0:4 and 0:5 and a hole
	 * at 0:2, the item at 0:5 moves to 0:2.
	 */
	public void replacePosition(ItemPosition pos) {
		Set<ItemPosition> set = items.keySet();
		int lastPage = 0;
		int lastSlot = 0;
		for(ItemPosition position : set) {
			if(position.getPage() > lastPage) {
				lastPage = position.getPage();
				lastSlot = 0;
			}
			if(position.getPage() == lastPage && position.getSlot() > lastSlot) {
				lastSlot = position.getSlot();
			}
		}
		ItemPosition last = new ItemPosition(lastPage, lastSlot);
		if(!last.after(pos)) return;
		ItemStack moveItemStack = this.inventories.get(lastPage).getItem(lastSlot);
		if(moveItemStack == null || moveItemStack.getType() == Material.AIR) return;
		this.inventories.get(pos.getPage()).setItem(pos.getSlot(), moveItemStack);
		this.inventories.get(lastPage).setItem(lastSlot, null);
		items.put(pos, takeItem(last));
		
		// Pending buys aimed at the old position are moved along, so they still point at the same
		// item.
		List<PendingBuy> fix = PendingBuy.getPending(this, last);
		for(PendingBuy pb : fix) {
			pb.changePosition(pos);
		}
	}

	/**
	 * Takes the first key whose item is equal to the given one, removes it from keys and from the
	 * loader, and reports whether one was found.
	 */
	private boolean deleteItem(Item item) {
		String key = null;
		for(Map.Entry<String, Item> e : keys.entrySet()) {
			if(item.equals(e.getValue())) {
				key = e.getKey();
				break;
			}
		}
		if(key == null) return false;
		keys.remove(key);
		InventoryMarket.loader().remove(key);
		return true;
	}

	/**
	 * Gives the position after the last item. When the pattern has no slot after it, this is the
	 * pattern's first slot of the next page. With the pattern 0-17 and the last item at 0:17, the
	 * result is 1:0.
	 */
	private ItemPosition next() {
		Set<ItemPosition> set = items.keySet();
		int lastPage = 0;
		int lastSlot = 0;
		for(ItemPosition position : set) {
			if(position.getPage() > lastPage) {
				lastPage = position.getPage();
				lastSlot = 0;
			}
			if(position.getPage() == lastPage && position.getSlot() > lastSlot) {
				lastSlot = position.getSlot();
			}
		}
		int nextSlot = pattern.next(lastSlot);
		if(nextSlot == -1) {
			lastPage++;
			nextSlot = pattern.first();
		}
		return new ItemPosition(lastPage, nextSlot);
	}
	
	// Reuses a known position whose slot is empty, otherwise the one after the last item
	private ItemPosition firstEmpty() {
		// An empty storage starts at the pattern's first slot of page 1.
		if(items.isEmpty()) return new ItemPosition(0, pattern.first());
		for(ItemPosition position : items.keySet()) {
			ItemStack item = this.inventories.get(position.getPage()).getItem(position.getSlot());
			if(item == null || item.getType() == Material.AIR) return position;
		}
		return next();
	}
	
	/**
	 * Maps a storage key to its item; loadItems and addItem fill it and deleteItem reads it.
	 */
	private Map<String, Item> keys = new HashMap<>();
	
	/**
	 * Items come back in the iteration order of the loader's map, and that order decides their
	 * pages and slots.
	 */
	private List<Item> loadItems() {
		List<Item> list = new ArrayList<>();
		Map<String, Item> map = InventoryMarket.loader().getItems(id);
		for(Map.Entry<String, Item> e : map.entrySet()) {
			Item item = e.getValue();
			list.add(item);
			keys.put(e.getKey(), item);
		}
		return list;
	}
	
	/**
	 * Viewers are copied to an array first, so the loop does not walk the live list while closing
	 * views changes it. Emptying keys makes later removeItem calls return null.
	 */
	public void close() {
		for(Inventory inventory : inventories) {
			inventory.clear();
			List<HumanEntity> v = inventory.getViewers();
			HumanEntity[] arr = v.toArray(new HumanEntity[v.size()]);
			for(int i = 0; i < arr.length; i++) {
				arr[i].closeInventory();
			}
		}
		keys.clear();
	}
}

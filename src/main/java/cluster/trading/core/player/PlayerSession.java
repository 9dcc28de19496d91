/*
 * Drives a player's paged menu of their own listings: pages are added in order, filled with
 * navigation and balance, then opened from the first. handleClick maps the open inventory to its
 * page number. click routes the slot to navigation, balance withdrawal or taking back a listing. A
 * click in the player's own inventory instead starts a new listing.
 */
package cluster.trading.core.player;

import cluster.trading.EconomyBridge;
import cluster.trading.InventoryMarket;
import cluster.trading.Message;
import cluster.trading.Utils;
import cluster.trading.core.CategoriedStorage;
import cluster.trading.core.ItemPosition;
import cluster.trading.core.node.Item;
import cluster.trading.core.pending.PendingBuy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PlayerSession {
	private Player player;
	private List<PlayerPage> pages;
	
	public PlayerSession(Player player) {
		this.pages = new ArrayList<>();
		this.player = player;
	}

	public void addPage(PlayerPage p) {
		pages.add(p);
	}

	public void open() {
		if (pages.isEmpty())
			return;
		
		player.openInventory(pages.get(0).i());
	}

	public void fill() {
		int index = 0;
		String balance = EconomyBridge.formatMoney(InventoryMarket.playerData().getBalance(player.getName()));
		
		// Example with three pages: the two flags passed are (false, true), (true, true), then
		// (true, false).
		for (PlayerPage page : pages) {
			InventoryMarket.myItems().fillInv(page.i(), index > 0, index < pages.size() - 1, balance);
			index++;
		}
	}

	public boolean isEmpty() {
		return pages.isEmpty();
	}
	
	public boolean handleClick(InventoryClickEvent e) {
		Inventory inventory = e.getInventory();
		
		if (inventory == null) return false;

		int pageNumber = 0;
		
		// A page's place in the list is its page number, counted from zero.
		for (PlayerPage page : pages) {
			if (inventory.equals(page.i())) {
				e.setCancelled(true);

				click(
						pageNumber,
						e.getSlot(),
						inventory.equals(e.getClickedInventory()),
						e.getCurrentItem(),
						e.isRightClick()
				);

				return true;
			}

			pageNumber++;
		}
		
		return false;
	}
	
	private void click(int page, int slot, boolean clickedInInventory, ItemStack clickedItem, boolean right) {
		// A click outside the menu, in the player's own inventory, offers that stack for listing.
		if (!clickedInInventory) {
			handleOut(slot, clickedItem);
			return;
		}
		
		if (slot == InventoryMarket.myItems().back) {
			player.openInventory(InventoryMarket.main().i());
			return;
		}
		
		if (slot == InventoryMarket.myItems().next) {
			if (page + 1 < pages.size())
				player.openInventory(pages.get(page + 1).i());
			
			return;
		}
		
		if (slot == InventoryMarket.myItems().prev) {
			if (page > 0)
				player.openInventory(pages.get(page - 1).i());
			
			return;
		}
		
		if (slot == InventoryMarket.myItems().balance) {
			double bal = InventoryMarket.playerData().getBalance(player.getName());
			if (bal == 0.0)
				return;
			
			// The stored balance is zeroed before paying; for example, a balance of 150 becomes 0,
			// and 150 is given and shown in the message.
			InventoryMarket.playerData().setBalance(player.getName(), 0.0);
			EconomyBridge.giveMoney(player, bal);
			
			Message.givenMoney.replace("{money}", EconomyBridge.formatMoney(bal)).send(player);
			
			if (Utils.withdraw != null)
				player.playSound(player.getLocation(), Utils.withdraw, 1, 1);
			
			showBalance(0.0);
			return;
		}
			
		
		removeItem(page, slot);
	}

	private void removeItem(int page, int slot) {
		if (page >= pages.size())
			return;
		
		List<PlayerItem> items = pages.get(page).items();
		
		Item item = null;
		
		// There is no break here, so if several entries share a slot, the last one wins.
		for (PlayerItem playerItem : items)
			if (playerItem.getSlot() == slot)
				item = playerItem.getItem();
		
		if(item == null)
			return;
		
		ItemStack giveItem = item.getGiveItem();
		
		// Checked before the listing is removed, so a full inventory leaves everything unchanged.
		if (player.getInventory().firstEmpty() == -1) {
			Message.fullInventory.send(player);
			return;
		}
		
		CategoriedStorage found = null;
		ItemPosition pos = null;
		
		// Find the storage and position holding this item and take it out
		for (CategoriedStorage storage : InventoryMarket.main().getStorages()) {
			for (Map.Entry<ItemPosition, Item> entry : storage.getMap().entrySet()) {
				ItemPosition entryPos = entry.getKey();
				Item entryItem = entry.getValue();
				
				if (item.equals(entryItem)) {
					if (storage.removeItem(item, entryPos) == null)
						return;

					found = storage;
					pos = entryPos;
					// This break leaves only the inner loop; the found check below leaves the
					// outer one.
					break;
				}
			}
			
			if (found != null)
				break;
		}
		
		if (found == null || pos == null) return;
		
		player.getInventory().addItem(giveItem);
		
		// Buyers with a confirmation open for this position get their menu filled with the
		// cancelled marker.
		for (PendingBuy p : PendingBuy.getPending(
				found, pos
		))
			p.cancel();
		
		found.replacePosition(pos);
		
		InventoryMarket.myItems().reopenSession(player);
	}

	private void handleOut(int slot, ItemStack item) {
		if (item == null)
			return;
		
		if (item.getType() == Material.AIR)
			return;
		
		// The stack must still be in the inventory before it is handed to the add session.
		if (!player.getInventory().contains(item))
			return;
		
		if (Utils.orderLimit(player)) {
			Message.orderLimit.replace("{limit}", String.valueOf(Utils.playerMaxOrders)).send(player);
			return;
		}
		
		InventoryMarket.myItems().add().createSession(player,  slot, item);
		// Emptying the slot takes the item out of the player's inventory; AddSession.restore puts
		// a stored item back.
		player.getInventory().setItem(slot, null);
	}

	public void close() {
		close0();
		player.closeInventory();
	}
	
	/**
	 * Clears every page without closing the player's view.
	 */
	public void close0() {
		for (PlayerPage page : pages)
			page.i().clear();
	}

	/**
	 * Clears only the first similar stack across all pages, then stops.
	 */
	public void remove(ItemStack item) {
		for (PlayerPage page : pages) {
			for (int index = 0; index < page.i().getSize(); index++) {
				ItemStack s = page.i().getItem(index);
				
				if (s != null)
					if (s.isSimilar(item)) {
						page.i().setItem(index, null);
						return;
					}
			}
		}
	}

	public void showBalance(double bal) {
		ItemStack balanceStack = Utils.balance(InventoryMarket.myItems().balanceItem, EconomyBridge.formatMoney(bal));
		
		for (PlayerPage page : pages) {
			page.i().setItem(
					InventoryMarket.myItems().balance,
					balanceStack
			);
		}
	}
}

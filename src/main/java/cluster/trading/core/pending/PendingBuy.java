/*
 * Manages one player's open purchase confirmation for a listed item, and tracks every such
 * confirmation in a shared static queue. The constructor builds and opens the confirmation
 * inventory and adds itself to the queue. click then either sends the buyer back to the category's
 * first page or completes the sale. Completing it pays the seller through money and cancels every
 * other buyer's confirmation for the same category position.
 */
package cluster.trading.core.pending;

import cluster.trading.EconomyBridge;
import cluster.trading.InventoryMarket;
import cluster.trading.Message;
import cluster.trading.Utils;
import cluster.trading.core.CategoriedStorage;
import cluster.trading.core.ItemPosition;
import cluster.trading.core.node.Item;
import cluster.trading.core.player.PlayerSession;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PendingBuy {
	private Player player;
	private CategoriedStorage category;
	private ItemPosition pos;
	private Item item;
	private Inventory inventory;

	/**
	 * done blocks every later click once the purchase completes; cancelled is set when the same
	 * listing was bought or removed elsewhere.
	 */
	private boolean done;
	private boolean cancelled;

	/**
	 * Shared by all instances: the constructor adds to it, while click and remove(Player) take
	 * entries out.
	 */
	public static List<PendingBuy> queue = new ArrayList<>();
	
	public PendingBuy(
			Player player,
			CategoriedStorage category,
			ItemPosition pos,
			Item item
	) {
		this.player = player;
		this.category = category;
		this.pos = pos;
		this.item = item;

		// Chest inventories hold nine slots per row, so the size is rows times nine.
		this.inventory = Bukkit.createInventory(player, Utils.buyInventoryRows * 9, Utils.buyInventoryName);
		
		fillButtons();
		inventory.setItem(Utils.buyInventoryItemSlot, item.getDisplayItem());
		player.openInventory(inventory);
		
		queue.add(this);
	}

	public Player getPlayer() {
		return player;
	}

	public CategoriedStorage getCategory() {
		return category;
	}

	public ItemPosition getPosition() {
		return pos;
	}

	public Inventory getInventory() {
		return inventory;
	}

	// Slots before the item slot cancel, slots after it confirm the purchase
	public void click(int slot) {
		if (done) return;
		
		// After a cancellation, any click just returns the buyer to the category's first page and
		// drops this entry.
		if (cancelled) {
			player.openInventory(category.getInventory(0));
			queue.remove(this);
			return;
		}
		
		// Example: with the item at slot 13, slots 0 to 12 cancel and slots 14 onward confirm,
		// while slot 13 itself falls through and does nothing.
		if (slot < Utils.buyInventoryItemSlot) {
				player.openInventory(category.getInventory(0));
				queue.remove(this);

				return;
		}
		
		if (slot > Utils.buyInventoryItemSlot) {
				// firstEmpty returns -1 when no slot is free, so returning here leaves the
				// listing, the money and this entry untouched.
				if (player.getInventory().firstEmpty() == -1) {
					Message.fullInventory.send(player);
					return;
				}
				
				category.removeItem(item, pos);
				
				EconomyBridge.takeMoney(player, item.getPrice());
				player.getInventory().addItem(item.getGiveItem());

				player.openInventory(category.getInventory(0));
				
				if (Utils.buy != null)
					player.playSound(player.getLocation(), Utils.buy, 1, 1);
				
				// This entry is removed before the loop below, so the loop cancels only other
				// buyers of the same position.
				queue.remove(this);
				money();
				done = true;
				
				for (PendingBuy pb : queue)
					if (pb.isSimilar(this))
						pb.cancel();
				
				category.replacePosition(pos);
				
				return;
		}
	}
	
	/**
	 * Credits the seller's stored balance with the price after Utils.fee instead of paying them
	 * directly; PlayerSession pays it out from the balance slot. An online seller with an open
	 * session gets the balance item refreshed.
	 */
	private void money() {
		double price = item.getPrice();
		price = Utils.fee(price);
		
		String name = item.getOwner();
		double bal = InventoryMarket.playerData().getBalance(name) + price;
		
		InventoryMarket.playerData().setBalance(name, bal);
		
		Player owner = Bukkit.getPlayerExact(name);
		
		if (owner == null)
			return;
		
		PlayerSession session = InventoryMarket.myItems().sessions.get(owner);
		
		if (session != null)
			session.showBalance(bal);
	}
	
	public void cancel() {
		cancelled = true;
		fillCancelled();
		player.updateInventory();
	}

	/**
	 * Matches on category name plus equal position, whoever the buyer is.
	 */
	public boolean isSimilar(PendingBuy pb) {
		if (pb.getCategory().getCategory().getName().equals(this.getCategory().getCategory().getName())
				&& pb.getPosition().equals(this.getPosition()))
					return true;

		return false;
	}

	public static PendingBuy getPending(Player player) {
		for (PendingBuy pb : queue) {
			if (pb.closed) continue;
			if (pb.getPlayer().equals(player))
				return pb;
		}

		return null;
	}

	public static boolean remove(Player player) {
		for (PendingBuy pb : queue) {
			if (pb.closed) continue;
			if (pb.getPlayer().equals(player))
				return queue.remove(pb);
		}

		return false;
	}

	public static List<PendingBuy> getPending(CategoriedStorage c, ItemPosition pos) {
		List<PendingBuy> list = new ArrayList<>();
		
		for (PendingBuy pb : queue) {
			if (pb.closed) continue;
			if (pb.getCategory().getCategory().getName().equals(c.getCategory().getName())
				&& pb.getPosition().equals(pos))
					list.add(pb);
		}
		
		return list;
	}

	private void fillButtons() {
		ItemStack ok = Utils.buy_submit.clone();
		ItemStack cancel = Utils.buy_cancel.clone();
		
		for (int slot = 0; slot < Utils.buyInventoryItemSlot; slot++)
			inventory.setItem(slot, cancel);
		
		for (int slot = Utils.buyInventoryItemSlot + 1; slot < inventory.getSize(); slot++)
			inventory.setItem(slot, ok);

	}
	
	private void fillCancelled() {
		ItemStack cancelled = Utils.buy_cancelled.clone();
		
		for (int slot = 0; slot < inventory.getSize(); slot++)
			inventory.setItem(slot, cancelled);
	}

	/**
	 * Lets isSimilar and the static lookups follow a listing that moved to another position.
	 */
	public void changePosition(ItemPosition pos) {
		this.pos = pos;
	}

	/**
	 * close only flags and empties this entry; the entry stays in the queue, where the static
	 * lookups skip it.
	 */
	private boolean closed = false;
	public void close() {
		closed = true;
		player.closeInventory();
		inventory.clear();
	}
}

// Stand-in for Bukkit's InventoryClickEvent: a click in the open window or, below it, in the
// player's own inventory. The stand-in moves no item itself, so cancelling changes nothing.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {

	private final HumanEntity who;
	private final Inventory inventory;
	private final Inventory clicked;
	private final int slot;
	private boolean cancelled;

	public InventoryClickEvent(HumanEntity who, Inventory inventory, Inventory clicked, int slot) {
		this.who = who;
		this.inventory = inventory;
		this.clicked = clicked;
		this.slot = slot;
	}

	public HumanEntity getWhoClicked() {
		return who;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Inventory getClickedInventory() {
		return clicked;
	}

	public int getSlot() {
		return slot;
	}

	public ItemStack getCurrentItem() {
		return clicked.getItem(slot);
	}

	// The console clicks with the left button.
	public boolean isRightClick() {
		return false;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}

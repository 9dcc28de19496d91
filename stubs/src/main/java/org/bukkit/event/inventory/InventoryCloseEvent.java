// Stand-in for Bukkit's InventoryCloseEvent: a window closed by its viewer.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent {

	private final HumanEntity player;
	private final Inventory inventory;

	public InventoryCloseEvent(HumanEntity player, Inventory inventory) {
		this.player = player;
		this.inventory = inventory;
	}

	public HumanEntity getPlayer() {
		return player;
	}

	public Inventory getInventory() {
		return inventory;
	}
}

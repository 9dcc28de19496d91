/*
 * Pairs one page inventory of a player's own-listings menu with the listings shown on it, each
 * carrying its slot.
 */
package cluster.trading.core.player;

import java.util.List;

import org.bukkit.inventory.Inventory;

public class PlayerPage {
	private Inventory inventory;
	private List<PlayerItem> items;

	public PlayerPage(Inventory inventory, List<PlayerItem> items) {
		this.inventory = inventory;
		this.items = items;
	}

	public Inventory i() {
		return inventory;
	}

	public List<PlayerItem> items() {
		return items;
	}
}

package cluster.trading.core.player;

import cluster.trading.core.node.Item;

/**
 * A listing shown on a My items page, with its slot there.
 */
public class PlayerItem {
	private Item item;
	private int slot;

	public PlayerItem(Item item, int slot) {
		this.item = item;
		this.slot = slot;
	}

	public Item getItem() {
		return item;
	}

	public int getSlot() {
		return slot;
	}
}

/*
 * Holds a page index and a slot index that address one item in a category storage. Equality
 * compares both numbers, and after orders positions by page first, then by slot.
 */
package cluster.trading.core;

public class ItemPosition {
	
	private int page;
	private int slot;
	
	public ItemPosition(int page, int slot) {
		this.page = page;
		this.slot = slot;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}
	
	@Override
	public String toString() {
		return page + ":" + slot;
	}
	
	@Override
	public boolean equals(Object obj) {
			if(obj instanceof ItemPosition) {
			ItemPosition ip = (ItemPosition)obj;
			if(ip.getPage() == page && ip.getSlot() == slot) {
				return true;
			} else return false;
		}
		return false;
	}
	
	/**
	 * True only when this position is strictly later: 1:0 is after 0:17, and equal positions give
	 * false.
	 */
	public boolean after(ItemPosition pos) {
		if(getPage() < pos.getPage()) {
			return false;
		} else if (getPage() > pos.getPage()) {
			return true;
		} else {
			if(getSlot() > pos.getSlot()) {
				return true;
			}
			return false;
		}
	}
}

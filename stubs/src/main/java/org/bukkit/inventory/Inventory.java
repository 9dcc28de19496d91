// Stand-in for Bukkit's Inventory: a titled window of slots and those who have it open.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

public class Inventory {

	private static final int MAX_STACK = 64;

	private final String name;
	private final ItemStack[] items;
	private final List<HumanEntity> viewers = new ArrayList<>();

	public Inventory(int size, String name) {
		this.name = name;
		this.items = new ItemStack[size];
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	public void clear() {
		Arrays.fill(items, null);
	}

	public List<HumanEntity> getViewers() {
		return viewers;
	}

	/**
	 * @return the first slot with no item, or -1
	 */
	public int firstEmpty() {
		for(int slot = 0; slot < items.length; slot++) {
			if(items[slot] == null) {
				return slot;
			}
		}
		return -1;
	}

	/**
	 * @return whether a slot holds this item in the same amount
	 */
	public boolean contains(ItemStack item) {
		for(ItemStack stack : items) {
			if(stack != null && stack.equals(item)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills stacks of the same item first, then empty slots.
	 * @return what did not fit, by argument index
	 */
	public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for(int i = 0; i < add.length; i++) {
			int amount = add[i].getAmount();
			for(int slot = 0; slot < items.length && amount > 0; slot++) {
				if(items[slot] != null && items[slot].isSimilar(add[i]) && items[slot].getAmount() < MAX_STACK) {
					int moved = Math.min(amount, MAX_STACK - items[slot].getAmount());
					items[slot].setAmount(items[slot].getAmount() + moved);
					amount -= moved;
				}
			}
			for(int slot = firstEmpty(); slot != -1 && amount > 0; slot = firstEmpty()) {
				items[slot] = add[i].clone();
				items[slot].setAmount(Math.min(amount, MAX_STACK));
				amount -= items[slot].getAmount();
			}
			if(amount > 0) {
				ItemStack rest = add[i].clone();
				rest.setAmount(amount);
				left.put(i, rest);
			}
		}
		return left;
	}
}

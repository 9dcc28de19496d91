// Stand-in for Bukkit's ItemStack: a type, an amount, a data value and the item's meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

	private Material type;
	private int amount;
	private short data;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short data) {
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return data;
	}

	/**
	 * @return a copy of the meta; change it and set it back
	 */
	public ItemMeta getItemMeta() {
		// Never null here, even for AIR, where Bukkit's getItemMeta gives null.
		return meta.clone();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? new ItemMeta() : meta.clone();
		return true;
	}

	public boolean hasItemMeta() {
		return !meta.equals(new ItemMeta());
	}

	/**
	 * @return whether the other is the same item, whatever its amount
	 */
	public boolean isSimilar(ItemStack other) {
		return other != null && other.type == type && other.data == data && other.meta.equals(meta);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemStack && isSimilar((ItemStack) obj) && ((ItemStack) obj).amount == amount;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, data, meta);
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack item = (ItemStack) super.clone();
			item.meta = meta.clone();
			return item;
		} catch(CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", type.name());
		map.put("amount", amount);
		map.put("data", (int) data);
		if(hasItemMeta()) {
			map.put("meta", meta.serialize());
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static ItemStack deserialize(Map<String, Object> map) {
		// A map without amount or data throws here, where Bukkit's deserialize takes an amount of
		// 1 and no damage when they are missing.
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"), ((Integer) map.get("data")).shortValue());
		if(map.get("meta") instanceof Map) {
			item.meta = ItemMeta.deserialize((Map<String, Object>) map.get("meta"));
		}
		return item;
	}
}

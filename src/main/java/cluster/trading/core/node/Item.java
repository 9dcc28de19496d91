/*
 * Holds one listed item with its price and owner name, which are saved to and loaded from a
 * storage file under a key. Display copies add the configured lore lines with price and owner
 * filled in, with one template for the owner's own view and another for everyone else, while
 * getGiveItem returns a plain copy.
 */
package cluster.trading.core.node;

import cluster.trading.Utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Item {
	private ItemStack item;
	private double price;
	private String owner;
	
	public Item(ItemStack item, double price, String owner) {
		this.item = item;
		this.price = price;
		this.owner = owner;
	}

	public ItemStack getOwnDisplayItem() {
		return getDisplayItem0(true);
	}
	
	public ItemStack getDisplayItem() {
		return getDisplayItem0(false);
	}
	
	/**
	 * Works on a clone and appends the template lines after any lore the item already has; with no
	 * template set, the plain copy is returned.
	 */
	private ItemStack getDisplayItem0(boolean own) {
		ItemStack item = this.item.clone();
		
		List<String> list = own ? Utils.myItemLore : Utils.itemLore;
		
		if(list == null || list.isEmpty()) return item;
		ItemMeta meta = item.getItemMeta();
		
		List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<String>();
		
		for(String line : list)
			lore.add(line.replace("{price}", price + "").replace("{owner}", owner).replace("&", "§"));
		
		meta.setLore(lore);
		item.setItemMeta(meta);
		
		return item;
	}
	
	public ItemStack getGiveItem() {
		return this.item.clone();
	}
	
	public double getPrice() {return price;}
	public String getOwner() {return owner;}

	/**
	 * Two listings match when their items stack together (isSimilar ignores amount), their owners
	 * match and their prices are exactly equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Item) {
			Item other = (Item) obj;
			if((!other.item.isSimilar(item)) 
					|| (!other.getOwner().equals(owner)) 
					|| (other.getPrice() != price)) return false;
			return true;
		}
		return false;
	}

	/**
	 * Missing keys give a null item and owner and a price of 0.0.
	 */
	public static Item load(FileConfiguration storage, String key) {
		ItemStack item = storage.getItemStack(key + ".item");
		double price = storage.getDouble(key + ".price");
		String owner = storage.getString(key + ".owner");
		return new Item(item, price, owner);
	}
	
	public void save(FileConfiguration storage, String key) {
		storage.set(key + ".item", item);
		storage.set(key + ".price", price);
		storage.set(key + ".owner", owner);
	}
}

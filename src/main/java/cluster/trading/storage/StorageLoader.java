/*
 * Keeps market listings in a YAML file under the plugin's data folder, creating the file with a
 * header on first use. Each top-level key is one listing that holds an item, a price and an owner.
 * The set and remove methods change only the in-memory configuration and mark it dirty, and save
 * writes the file only when something changed.
 */
package cluster.trading.storage;

import cluster.trading.InventoryMarket;
import cluster.trading.Utils;
import cluster.trading.core.node.Category;
import cluster.trading.core.node.Item;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class StorageLoader {
	private File file = new File(InventoryMarket.instance().getDataFolder() + File.separator + "storage.yml");
	private FileConfiguration storage;
	private boolean save;

	public StorageLoader() {
		boolean created = false;
		if (!file.exists())
			try {
				file.createNewFile();
				created = true;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		// Loaded even when the file was just created, so storage is set before the header is
		// added.
		storage = YamlConfiguration.loadConfiguration(file);

		if (created) {
			storage.options().header("-----------------\nDO NOT CHANGE THIS FILE MANUALLY!\n-----------------");
			storage.options().copyHeader(true);
			// Written at once, bypassing the dirty flag, so the header lands in the new file.
			save0();
		}
	}

	/**
	 * Saves the item to the storage.yml file. Using `save()` is required for
	 * changes to be applied.
	 */
	public void set(String key, Item item) {
		item.save(storage, key);
		save = true;
	}

	public void remove(String key) {
		storage.set(key, null);
		save = true;
	}

	public Map<String, Item> getItems(String category) {
		Map<String, Item> map = new HashMap<String, Item>();
		Set<String> keys = storage.getKeys(false);
		if (keys == null) {
			return map;
		}
		for (String key : keys) {
			ItemStack stack = storage.getItemStack(key + ".item");
			Category cat = Utils.findCategory(stack);
			// Listings whose stack maps to no category, or to a different one (compared ignoring
			// case), are skipped.
			if (cat == null || !cat.getId().equalsIgnoreCase(category))
				continue;
			double price = storage.getDouble(key + ".price");
			String owner = storage.getString(key + ".owner");
			map.put(key, new Item(stack, price, owner));
		}

		return map;
	}

	/**
	 * Saves the changes made from {@link #set(String key, Item item)} and
	 * {@link #remove(String key)} to the file.
	 */
	public void save() {
		if (!save) {
			return;
		}
		save0();
	}

	private void save0() {
		try {
			storage.save(file);
			// Cleared only after a successful write, so a failed save is retried on the next save
			// call.
			save = false;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

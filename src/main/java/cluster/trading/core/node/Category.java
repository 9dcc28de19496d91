/*
 * Loads the market categories from config into a static list, plus two built-in ones,
 * uncategorized and special, each read from its own top-level section. Every category has an icon,
 * a slot in the category menu, and a window title and row count. A category accepts either a
 * listed set of materials or, when materials is null, any material. load rebuilds the list on each
 * call and has to run before the static getters return anything.
 */
package cluster.trading.core.node;

import cluster.trading.InventoryMarket;
import cluster.trading.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class Category {
	private String id;
	private ItemStack icon;
	/**
	 * Starts empty and is filled from the config list; null stands for any material.
	 */
	private List<Material> materials = new ArrayList<Material>(); private int slot;
	private String name;
	private int rows;
	
	private static List<Category> categories = new ArrayList<Category>();
	private static Category uncategorized;
	private static Category special;
	
	/**
	 * Returns false if any category fails; failures are logged and skipped. When the categories
	 * section is missing it returns before the built-in ones are read, so they keep whatever they
	 * held before.
	 */
	public static boolean load() {
		categories.clear();
		
		FileConfiguration config = InventoryMarket.instance().getConfig();
		
		ConfigurationSection sec = config.getConfigurationSection("categories");
		
		if(sec == null) return true;
		Set<String> keys = sec.getKeys(false);
		if(keys == null) return true;
		
		Category cat;
		
		boolean success = true;
		
		for(String key : keys)
			try {
				cat = new Category(key);
				categories.add(cat);
			}catch(Exception e) {
				InventoryMarket.error("Failed to register category '" + key + "'", e);
				success = false;
			}
		
		try {
			uncategorized = builtInCategory(0);
		}catch(Exception e) {
			InventoryMarket.error("Failed to register category 'uncategorized'", e);
			success = false;
		}
		
		try {
			special = builtInCategory(1);
		}catch(Exception e) {
			InventoryMarket.error("Failed to register category 'special'", e);
			success = false;
		}
		
		return success;
	}
	
	public static List<Category> getCategories() {return categories;}
	public static Category uncategorized() {return uncategorized;}
	public static Category special() {return special;}
	
	/**
	 * Null when no category from the list sits at the slot; the two built-in ones are not
	 * searched.
	 */
	public static Category getCategory(int slot) {
		for(Category category : categories)
			if(category.getSlot() == slot)
				return category;
		return null;
	}
	
	/**
	 * Returns null when the section's enabled flag is false or missing, so a disabled built-in
	 * leaves its static field null.
	 */
	private static Category builtInCategory(int index) {
		FileConfiguration config = InventoryMarket.instance().getConfig();
		String nodeId = node(index);
		if(!config.getBoolean(nodeId + ".enabled")) return null;
		
		Category cat = new Category();
		
		cat.icon = Utils.deserialize(nodeId + ".item");
		if(cat.icon == null) throw new IllegalArgumentException("You must define '" + nodeId + "' category to use it!");
		
		cat.id = nodeId;
		// Null materials means canHave accepts any material.
		cat.materials = null;
		cat.slot = config.getInt(nodeId + ".slot", -1);
		
		cat.rows = config.getInt(nodeId + ".inventory.rows", 3);
		cat.name = config.getString(nodeId + ".inventory.name", cat.id).replace("&", "§");
		
		return cat;
	}
	
	/**
	 * Index 0 maps to uncategorized and 1 to special; any other index gives "unknown".
	 */
	private static String node(int index) {
		switch(index) {
		case 0:
			return "uncategorized";
		case 1:
			return "special";
		default:
			return "unknown";
		}
	}

	/**
	 * Leaves every field unset; builtInCategory fills them in directly.
	 */
	public Category() {
	}
	
	public Category(String id) {
		this.id = id;
		
		this.icon = Utils.deserialize("categories." + id + ".item");
		if(icon == null) throw new IllegalArgumentException("Incorrect category: " + id);
		
		FileConfiguration config = InventoryMarket.instance().getConfig();
		
		slot = config.getInt("categories." + id + ".slot", -1);
		// An "all" entry ends the loop and drops the materials gathered so far, so ["STONE",
		// "all"] accepts everything.
		List<String> items = config.getStringList("categories." + id + ".materials");
		if(items == null) return;
		
		for(String materialName : items) {
			if(materialName == null) continue;
			if(materialName.equalsIgnoreCase("all")) {
				materials = null;
				break;
			}
			// Names are upper-cased first, so "stone" finds STONE; unknown names are logged and
			// skipped.
			Material material = Material.getMaterial(materialName.toUpperCase());
			if(material == null) InventoryMarket.error("Unknown material: " + materialName);
			else materials.add(material);
		}
		
		InventoryMarket.log("Registered category " + id + " with " + (materials == null ? "all" : String.valueOf(materials.size())) + " items");
		
		this.rows = config.getInt("categories." + id + ".inventory.rows", 3);
		this.name = config.getString("categories." + id + ".inventory.name", id).replace("&", "§");
	}
	
	/**
	 * A null material is never accepted, even by a category open to all materials.
	 */
	public boolean canHave(Material m) {
		if(m == null) return false;
		if(materials == null) return true;
		return materials.contains(m);
	}
	
	public int getSlot() {return slot;}
	/**
	 * A clone, so callers can change it without touching the stored icon.
	 */
	public ItemStack getIcon() {return icon.clone();}
	public String getId() {return id;}
	
	public int getRows() {return rows;}
	public String getName() {return name;}
	
	/**
	 * Categories are equal by id alone.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof Category) {
			Category cat = (Category) obj;
			return cat.getId().equals(id);
		}
		return false;
	}
}

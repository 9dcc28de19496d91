/*
 * Loads and holds the market settings read from the config as static fields, including slots, menu
 * items, lore templates, the buy screen layout, the fee, sounds and the order limit. load must run
 * after the config is loaded and again on each reload, since every other reader uses these fields
 * directly. The helpers build items from config sections, choose an item's category, fill lore
 * placeholders, apply the fee and count a player's listings against the limit.
 */
package cluster.trading;

import cluster.trading.core.CategoriedStorage;
import cluster.trading.core.node.Category;
import cluster.trading.core.node.Item;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Utils {

	public static int back, next, prev;

	public static ItemStack backItem;
	public static ItemStack nextActive, nextInactive;
	public static ItemStack prevActive, prevInactive;

	public static List<String> itemLore;
	public static List<String> myItemLore;

	public static String buyInventoryName;
	public static int buyInventoryRows;
	public static int buyInventoryItemSlot;
	public static ItemStack buy_submit, buy_cancel, buy_cancelled;
	
	public static double marketFee;

	public static Sound buy;
	public static Sound add;
	public static Sound addError;
	public static Sound withdraw;
	
	public static int playerMaxOrders;

	private Utils() {
	}

	public static void load() {
		FileConfiguration config = InventoryMarket.instance().getConfig();

		itemLore = config.getStringList("mainMenu.itemLore");
		myItemLore = config.getStringList("myItemsMenu.itemLore");

		back = config.getInt("categoryInventory.back.slot");
		next = config.getInt("categoryInventory.nextPage.slot");
		prev = config.getInt("categoryInventory.prevPage.slot");

		backItem = deserialize("categoryInventory.back");

		nextActive = deserialize("categoryInventory.nextPage.active");
		nextInactive = deserialize("categoryInventory.nextPage.inactive");

		prevActive = deserialize("categoryInventory.prevPage.active");
		prevInactive = deserialize("categoryInventory.prevPage.inactive");
		
		// The buy screen is later recognised by this exact title, with '&' already turned into
		// '§'.
		buyInventoryName = config.getString("buyInventory.name", "Buy").replace("&", "§");
		buyInventoryRows = config.getInt("buyInventory.rows");
		buyInventoryItemSlot = config.getInt("buyInventory.itemSlot");

		// A missing setting gives -1, which turns the order limit off.
		playerMaxOrders = config.getInt("playerMaxOrders", -1);
		
		buy_submit = deserialize("buyInventory.submit");
		buy_cancel = deserialize("buyInventory.cancel");
		buy_cancelled = deserialize("buyInventory.cancelled");
		
		marketFee = config.getDouble("marketFee");
		// Values above 0.5 are capped; for example 0.8 is logged and becomes 0.5, so a seller
		// always keeps at least half.
		if(marketFee > 0.5) {
			InventoryMarket.error("Market fee cannot be greater than 0.5");
			marketFee = 0.5;
		}

		// A missing or unknown sound name leaves that sound null instead of failing the load.
		try {
			buy = Sound.valueOf(config.getString("sounds.buy"));
		} catch(Exception e) {
			buy = null;
		}
		try {
			add = Sound.valueOf(config.getString("sounds.add"));
		} catch(Exception e) {
			add = null;
		}
		try {
			addError = Sound.valueOf(config.getString("sounds.addError"));
		} catch(Exception e) {
			addError = null;
		}
		try {
			withdraw = Sound.valueOf(config.getString("sounds.withdraw"));
		} catch(Exception e) {
			withdraw = null;
		}
	}

	/**
	 * Builds an item from the "id", "data", "amount", "name", "lore" and "ench" keys under the
	 * section. Any failure, including a missing id or an unknown material, is logged and gives
	 * null.
	 */
	public static ItemStack deserialize(String section) {
		try {
			FileConfiguration config = InventoryMarket.instance().getConfig();
			String id = config.getString(section + ".id");
			if(id == null) {
				throw new IllegalArgumentException("Unknown item: " + section);
			}
			// The data value is cast to a byte, so only its low eight bits are kept.
			byte data = (byte) config.getInt(section + ".data", 0);
			int amount = config.getInt(section + ".amount", 1);
			String name = config.getString(section + ".name", "&a");
			List<String> lore = config.getStringList(section + ".lore");
			boolean ench = config.getBoolean(section + ".ench", false);

			Material material = Material.valueOf(id);

			ItemStack item = new ItemStack(material, amount, data);

			ItemMeta meta = item.getItemMeta();

			if(name != null) {
				// The leading "§f" makes plain text white; a missing name defaults to "&a", which
				// renders as "§f§a".
				meta.setDisplayName("§f" + name.replace("&", "§"));
			}

			if(lore != null) {
				List<String> lorez = new ArrayList<>();
				for(String line : lore) {
					lorez.add("§f" + line.replace("&", "§"));
				}
				meta.setLore(lorez);
			}

			// The hidden enchantment only makes the item glow.
			if(ench) {
				meta.addEnchant(Enchantment.DURABILITY, 1, true);
				meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
			}
			meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
			item.setItemMeta(meta);

			return item;
		} catch(Exception e) {
			InventoryMarket.error("Failed to deserialize item: " + section, e);
			return null;
		}
	}

	/**
	 * Find item's category
	 * @param store
	 * @return category
	 */
	public static Category findCategory(ItemStack store) {
		// Any item with a custom display name goes to the special category when one exists;
		// otherwise the first category accepting its material wins, and if none does, the
		// uncategorized one is used.
		if(Category.special() != null && store.hasItemMeta()) {
			ItemMeta meta = store.getItemMeta();
			if(meta.hasDisplayName()) {
				return Category.special();
			}
		}
		Material type = store.getType();
		for(Category c : Category.getCategories()) {
			if(c.canHave(type)) {
				return c;
			}
		}
		return Category.uncategorized();
	}

	/**
	 * Get a copy of the item with balance and fee placeholders filled in its lore
	 * @param stack
	 * @param bal
	 * @return item copy with filled lore
	 */
	public static ItemStack balance(ItemStack stack, String bal) {
		ItemStack item = stack.clone();
		ItemMeta meta = item.getItemMeta();
		List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
		List<String> list = new ArrayList<>();
		// The fee is shown as a whole percent; for example 0.25 shows as "25".
		String fee = String.valueOf((int) (marketFee * 100));
		for(String line : lore) {
			list.add(line.replace("{balance}", bal).replace("{fee}", fee));
		}
		meta.setLore(list);
		item.setItemMeta(meta);
		return item;
	}
	
	/**
	 * Calculate actual item price after fee
	 * @param price
	 * @return new price
	 */
	public static double fee(double price) {
		// The seller's share after the fee; with a fee of 0.25, a price of 200 gives 150.
		return price - (price * marketFee);
	}

	/**
	 * Check if a player has reached the order limit on the market
	 * @param p
	 * @return true if the player cannot add more items
	 */
	public static boolean orderLimit(Player p) {
		// A negative limit means unlimited.
		if(playerMaxOrders < 0) {
			return false;
		}
		String n = p.getName();
		int count = 0;
		for(CategoriedStorage cs : InventoryMarket.main().getStorages()) {
			for(Item item : cs.getItems()) {
				// Counts listings in every storage whose owner matches the name, ignoring case;
				// with a limit of 3, a player who already has 3 listings is refused.
				if(item.getOwner().equalsIgnoreCase(n)) {
					count++;
				}
			}
		}
		if(count >= playerMaxOrders) {
			return true;
		}
		return false;
	}

}

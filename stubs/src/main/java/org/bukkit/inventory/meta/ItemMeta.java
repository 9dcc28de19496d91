// Stand-in for Bukkit's ItemMeta: an item's display name, lore, enchantments and hidden flags.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Bukkit's ItemMeta is an interface; this stub is a class that can be made with new.
 */
public class ItemMeta implements Cloneable {

	private String displayName;
	private List<String> lore;
	private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
	private Set<ItemFlag> flags = new LinkedHashSet<>();

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public boolean hasLore() {
		return lore != null;
	}

	public List<String> getLore() {
		return lore == null ? null : new ArrayList<>(lore);
	}

	// An empty lore is no lore.
	public void setLore(List<String> lore) {
		this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
	}

	public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
		// ignoreLevelRestriction is not read: any level is stored, where Bukkit refuses a level
		// outside the enchantment's range unless that flag is true.
		return !Objects.equals(enchants.put(enchantment, level), level);
	}

	public void addItemFlags(ItemFlag... itemFlags) {
		for(ItemFlag flag : itemFlags) {
			flags.add(flag);
		}
	}

	@Override
	public ItemMeta clone() {
		ItemMeta meta = new ItemMeta();
		meta.displayName = displayName;
		meta.setLore(lore);
		meta.enchants.putAll(enchants);
		meta.flags.addAll(flags);
		return meta;
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ItemMeta)) {
			return false;
		}
		ItemMeta meta = (ItemMeta) obj;
		return Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore) && enchants.equals(meta.enchants) && flags.equals(meta.flags);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, enchants, flags);
	}

	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("name", displayName);
		map.put("lore", lore);
		Map<String, Object> levels = new LinkedHashMap<>();
		enchants.forEach((enchantment, level) -> levels.put(enchantment.name(), level));
		map.put("enchants", levels);
		List<String> names = new ArrayList<>();
		flags.forEach(flag -> names.add(flag.name()));
		map.put("flags", names);
		return map;
	}

	@SuppressWarnings("unchecked")
	public static ItemMeta deserialize(Map<String, Object> map) {
		ItemMeta meta = new ItemMeta();
		meta.displayName = (String) map.get("name");
		meta.setLore((List<String>) map.get("lore"));
		((Map<String, Integer>) map.get("enchants")).forEach((name, level) -> meta.enchants.put(Enchantment.valueOf(name), level));
		((List<String>) map.get("flags")).forEach(name -> meta.flags.add(ItemFlag.valueOf(name)));
		return meta;
	}
}

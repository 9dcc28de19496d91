// Stand-in for Bukkit's ConfigurationSection: values in nested maps under dotted paths, with an
// optional section of defaults to fall back on.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

@SuppressWarnings("unchecked")
public class ConfigurationSection {

	protected Map<String, Object> map;
	protected ConfigurationSection defaults;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	public Object get(String path) {
		Object value = map;
		for(String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	/**
	 * Makes the sections on the way as needed; a null value removes the entry with its children.
	 */
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for(int i = 0; i < keys.length - 1; i++) {
			if(!(section.get(keys[i]) instanceof Map)) {
				if(value == null) {
					return;
				}
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if(value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}

	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for(Map.Entry<String, Object> e : map.entrySet()) {
			keys.add(e.getKey());
			if(deep && e.getValue() instanceof Map) {
				for(String key : new ConfigurationSection((Map<String, Object>) e.getValue()).getKeys(true)) {
					keys.add(e.getKey() + "." + key);
				}
			}
		}
		return keys;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object value = get(path);
		return value == null ? def : String.valueOf(value);
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		Object values = get(path);
		if(values instanceof List) {
			for(Object value : (List<Object>) values) {
				// Any element is turned into text in this stub, unlike Bukkit, which keeps only
				// strings and primitive wrappers and skips other elements.
				list.add(String.valueOf(value));
			}
		}
		return list;
	}

	// An item saved to a file reads back from its serialized map.
	public ItemStack getItemStack(String path) {
		Object value = get(path);
		if(value instanceof Map) {
			// A plain map gives null in Bukkit, whose YAML loader builds the ItemStack when the
			// file is read; this stub builds it here.
			return ItemStack.deserialize((Map<String, Object>) value);
		}
		return value instanceof ItemStack ? (ItemStack) value : null;
	}
}

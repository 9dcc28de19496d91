// Stand-in for Bukkit's FileConfiguration: a configuration saved as YAML, with its header.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class FileConfiguration extends ConfigurationSection {

	private String header;
	private boolean copyHeader = true;
	private boolean copyDefaults;

	public FileConfiguration() {
		super(new LinkedHashMap<>());
	}

	public class Options {

		public Options header(String value) {
			header = value;
			return this;
		}

		public Options copyHeader(boolean value) {
			copyHeader = value;
			return this;
		}

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}

	public Options options() {
		return new Options();
	}

	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public void save(File file) throws IOException {
		Map<String, Object> values = plain(map);
		if(copyDefaults && defaults != null) {
			ConfigurationSection all = new ConfigurationSection(values);
			for(String key : defaults.getKeys(true)) {
				if(all.get(key) == null) {
					all.set(key, defaults.get(key));
				}
			}
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String text = values.isEmpty() ? "" : new Yaml(options).dump(values);
		if(header != null && copyHeader) {
			text = "# " + header.replace("\n", "\n# ") + "\n\n" + text;
		}
		// The folder must already exist here, as nothing creates it, while Bukkit's save makes the
		// file's parent folders first.
		Files.writeString(file.toPath(), text);
	}

	/**
	 * Reads the values, and the leading comment lines as the header.
	 */
	protected void load(String text) {
		String head = "";
		for(String line : text.split("\n")) {
			if(!line.startsWith("#")) {
				break;
			}
			head += line.replaceFirst("^# ?", "") + "\n";
		}
		header = head.isEmpty() ? null : head.substring(0, head.length() - 1);
		Object data = new Yaml().load(text);
		// A top level that is not a map, such as a lone scalar, gives an empty configuration here,
		// where Bukkit throws InvalidConfigurationException.
		map = data instanceof Map ? strings((Map<Object, Object>) data) : new LinkedHashMap<>();
	}

	// Keys as strings all the way down, as YAML may read a key such as 1700000000000 as a number
	private static Map<String, Object> strings(Map<Object, Object> data) {
		Map<String, Object> result = new LinkedHashMap<>();
		for(Map.Entry<Object, Object> e : data.entrySet()) {
			Object value = e.getValue();
			result.put(String.valueOf(e.getKey()), value instanceof Map ? strings((Map<Object, Object>) value) : value);
		}
		return result;
	}

	// Items as their serialized maps, for the YAML writer
	private static Map<String, Object> plain(Map<String, Object> data) {
		Map<String, Object> result = new LinkedHashMap<>();
		for(Map.Entry<String, Object> e : data.entrySet()) {
			Object value = e.getValue();
			if(value instanceof ItemStack) {
				value = ((ItemStack) value).serialize();
			}
			result.put(e.getKey(), value instanceof Map ? plain((Map<String, Object>) value) : value);
		}
		return result;
	}
}

// Stand-in for Bukkit's PluginDescriptionFile: what a plug-in's plugin.yml says of it.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class PluginDescriptionFile {

	private final Map<String, Object> yaml;

	public PluginDescriptionFile(Reader reader) {
		// Nothing is checked here, while Bukkit throws InvalidDescriptionException when name, main
		// or version is missing.
		yaml = new Yaml().load(reader);
	}

	public String getName() {
		return (String) yaml.get("name");
	}

	public String getMain() {
		return (String) yaml.get("main");
	}

	/**
	 * @return each command's name with its aliases
	 */
	public Map<String, List<String>> getCommands() {
		Map<String, List<String>> commands = new LinkedHashMap<>();
		Map<String, Map<String, Object>> section = (Map<String, Map<String, Object>>) yaml.getOrDefault("commands", Map.of());
		section.forEach((name, command) -> {
			Object aliases = command == null ? null : command.get("aliases");
			commands.put(name, aliases instanceof List ? (List<String>) aliases : aliases == null ? List.of() : List.of((String) aliases));
		});
		return commands;
	}

	/**
	 * @return the permission nodes declared with default: true
	 */
	public List<String> getDefaultPermissions() {
		List<String> nodes = new ArrayList<>();
		Map<String, Map<String, Object>> section = (Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of());
		section.forEach((node, permission) -> {
			if(permission != null && "true".equals(String.valueOf(permission.get("default")))) {
				nodes.add(node);
			}
		});
		return nodes;
	}
}

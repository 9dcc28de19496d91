// Stand-in for Bukkit's YamlConfiguration: loads a configuration from a YAML file or reader.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.stream.Collectors;

public class YamlConfiguration extends FileConfiguration {

	/**
	 * A missing file gives an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if(file.exists()) {
				config.load(Files.readString(file.toPath()));
			}
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		config.load(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
		return config;
	}
}

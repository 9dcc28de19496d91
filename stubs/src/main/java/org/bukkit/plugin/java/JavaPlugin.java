// Stand-in for Bukkit's JavaPlugin: a plug-in's data folder plugins/<name>, its config.yml with
// the jar's copy as defaults, its commands and its logger, which writes to the console.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private ClassLoader loader;
	private FileConfiguration config;
	private final Logger logger = Logger.getAnonymousLogger();

	/**
	 * Called by the plug-in manager before the plug-in is enabled.
	 */
	public void init(PluginDescriptionFile description, ClassLoader loader) {
		this.description = description;
		this.loader = loader;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {

			@Override
			public void publish(LogRecord record) {
				Bukkit.getConsoleSender().sendMessage("[" + record.getLevel() + "] [" + description.getName() + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return new File("plugins", description.getName());
	}

	public Logger getLogger() {
		return logger;
	}

	public FileConfiguration getConfig() {
		if(config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
		InputStream in = loader.getResourceAsStream("config.yml");
		if(in != null) {
			config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
		}
	}

	/**
	 * Copies the jar's config.yml into the data folder, unless one is there.
	 */
	public void saveDefaultConfig() {
		File file = new File(getDataFolder(), "config.yml");
		if(file.exists()) {
			return;
		}
		getDataFolder().mkdirs();
		try(InputStream in = loader.getResourceAsStream("config.yml")) {
			Files.copy(in, file.toPath());
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * @return the plug-in's command of that name from plugin.yml, or null
	 */
	public PluginCommand getCommand(String name) {
		PluginCommand command = Bukkit.getPluginManager().getCommand(name);
		return command != null && command.getPlugin() == this ? command : null;
	}
}

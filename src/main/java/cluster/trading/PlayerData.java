/*
 * Stores player balances in balances.yml, keyed by lower-cased player name. Changes stay in memory
 * and are marked dirty; performSave writes the file only when something has changed.
 */
package cluster.trading;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlayerData {

	private FileConfiguration config;
	private File file;

	private boolean save = false;

	public PlayerData() {
		// Creates an empty file on first use, so loading always has a file to read.
		file = new File(InventoryMarket.instance().getDataFolder() + File.separator + "balances.yml");
		try {
			if(!file.exists()) {
				file.createNewFile();
			}
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
		config = YamlConfiguration.loadConfiguration(file);
	}

	/**
	 * Get player's balance
	 * @param player
	 * @return balance
	 */
	public double getBalance(String player) {
		// Names are lower-cased, so "Steve" and "steve" share one balance; an unknown name reads
		// as 0.
		return config.getDouble(player.toLowerCase());
	}

	/**
	 * Set player balance
	 * @param player
	 * @param amount
	 */
	public void setBalance(String player, double amount) {
		config.set(player.toLowerCase(), amount);
		save = true;
	}

	/**
	 * Save changes to file
	 */
	public void performSave() {
		if(!save) {
			return;
		}
		try {
			// If the save throws, the dirty flag stays set and the next call tries again.
			config.save(file);
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
		save = false;
	}

}

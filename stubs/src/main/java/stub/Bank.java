// Stand-in for an economy plug-in behind Vault: balances by player name, in two decimals, kept in
// bank.yml in the server's folder.
package stub;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Of Vault's Economy only has, withdrawPlayer, depositPlayer and format are implemented here; the
 * real interface also declares others, such as getBalance.
 */
public class Bank implements Economy {

	private final File file;
	private final FileConfiguration balances;

	public Bank(File file) {
		this.file = file;
		this.balances = YamlConfiguration.loadConfiguration(file);
	}

	public double balance(String name) {
		return balances.getDouble(name.toLowerCase());
	}

	@Override
	public boolean has(OfflinePlayer player, double amount) {
		return balance(player.getName()) >= amount;
	}

	@Override
	public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
		if(amount < 0 || !has(player, amount)) {
			return new EconomyResponse(amount, balance(player.getName()), false);
		}
		return set(player.getName(), amount, balance(player.getName()) - amount);
	}

	@Override
	public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
		if(amount < 0) {
			return new EconomyResponse(amount, balance(player.getName()), false);
		}
		return set(player.getName(), amount, balance(player.getName()) + amount);
	}

	@Override
	public String format(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	private EconomyResponse set(String name, double amount, double balance) {
		balance = Math.round(balance * 100) / 100.0;
		balances.set(name.toLowerCase(), balance);
		try {
			balances.save(file);
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
		return new EconomyResponse(amount, balance, true);
	}
}

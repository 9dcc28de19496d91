package cluster.trading;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault's economy, taken from the services manager by setupEconomy, which must succeed before
 * the other methods are used.
 */
public class EconomyBridge {

	private static Economy economy;

	private EconomyBridge() {
	}

	/**
	 * @return true if an economy is registered
	 */
	public static boolean setupEconomy() {
		RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
		economy = provider == null ? null : provider.getProvider();
		return economy != null;
	}

	public static boolean hasMoney(Player p, double amount) {
		return economy.has(p, amount);
	}

	public static boolean takeMoney(Player p, double amount) {
		return economy.withdrawPlayer(p, amount).transactionSuccess();
	}

	public static boolean giveMoney(Player p, double amount) {
		return economy.depositPlayer(p, amount).transactionSuccess();
	}

	public static String formatMoney(double amount) {
		return economy.format(amount);
	}
}

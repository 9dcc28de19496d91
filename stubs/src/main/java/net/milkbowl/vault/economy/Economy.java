// Stand-in for Vault's Economy API: the balance calls the plug-in makes, which an economy
// plug-in (here stub.Bank) provides through the services manager.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

	boolean has(OfflinePlayer player, double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);

	String format(double amount);
}

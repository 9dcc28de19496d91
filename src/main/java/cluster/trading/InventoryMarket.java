/*
 * Bootstraps the trading plugin and exposes its shared services as static accessors. onEnable
 * writes the default config if none exists, loads messages, settings and categories, and builds
 * the main menu, "my items" menu and balance store. If any of those constructors throws, the
 * plugin disables itself. It then registers the command and the listener, hooks the economy on a
 * later tick, and saves balances and storage on a repeating timer. Every static accessor reads the
 * singleton set at the start of onEnable, so none may be called before the plugin is enabled.
 */
package cluster.trading;

import cluster.trading.core.MainMenu;
import cluster.trading.core.MyItems;
import cluster.trading.core.node.Category;
import cluster.trading.storage.StorageLoader;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class InventoryMarket extends JavaPlugin {

	private static InventoryMarket instance;

	private MainMenu main;
	private MyItems myItems;
	private PlayerData data;
	private StorageLoader loader;

	@Override
	public void onEnable() {
		instance = this;

		// Defaults are copied only when config.yml is missing, so an existing file is never
		// overwritten.
		if(!new File(getDataFolder() + File.separator + "config.yml").exists()) {
			getConfig().options().copyDefaults(true);
			saveDefaultConfig();
			reloadConfig();
		}

		loader = new StorageLoader();

		Message.load(getConfig());
		Utils.load();
		Category.load();

		// These three are built after Message, Utils and Category are loaded, since the menus are
		// created from those settings.
		try {
			main = new MainMenu();
			myItems = new MyItems();
			data = new PlayerData();
		} catch(Exception e) {
			error("Failed to start plugin", e);
			Bukkit.getPluginManager().disablePlugin(this);
			return;
		}

		{
			PluginCommand command = getCommand("inventorymarket");
			if(command != null) {
				MarketCommand exe = new MarketCommand();
				command.setExecutor(exe);
				command.setTabCompleter(exe);
			}
		}

		Bukkit.getPluginManager().registerEvents(new PlayerListener(), this);

		// With no delay argument this runs once on the main thread on a later tick, after enabling
		// has finished.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

			@Override
			public void run() {
				if(EconomyBridge.setupEconomy()) {
					log("Economy was successfully hooked!");
				} else {
					error("!!! Economy plugin was not found !!!!");
				}
			}
		});

		// Autosave every 200 ticks, which is 10 seconds at the standard 20 ticks per second; the
		// balance save writes only when something has changed.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

			@Override
			public void run() {
				data.performSave();
				loader.save();
			}
		}, 200, 200);

	}

	@Override
	public void onDisable() {
		// Each field may still be null if onEnable stopped early, hence the checks.
		if(data != null) {
			data.performSave();
		}
		if(loader != null) {
			loader.save();
		}
		if(main != null) {
			main.close();
		}
		if(myItems != null) {
			if(myItems.add() != null) {
				myItems.add().close();
			}
			myItems.close();
		}
	}

	/**
	 * Returns true only if the categories and all three menus report a successful reload; any
	 * exception is logged and gives false.
	 */
	public boolean reload() {
		try {
			main.close();
			myItems.add().close();
			myItems.close();

			// Storage is saved before a new loader replaces it, so changes held by the old loader
			// are written first.
			loader.save();

			reloadConfig();

			Message.load(getConfig());
			Utils.load();
			boolean categoriesOk = Category.load();

			loader = new StorageLoader();

			boolean mainOk = main.reload();
			boolean myItemsOk = myItems.reload();
			boolean addOk = myItems.add().reload();

			return categoriesOk && mainOk && myItemsOk && addOk;
		} catch(Exception e) {
			error("Error white reloading plugin", e);
			return false;
		}
	}

	/**
	 * @return plugin instance
	 */
	public static InventoryMarket instance() {
		return instance;
	}

	/**
	 * @return main menu
	 */
	public static MainMenu main() {
		return instance.main;
	}

	/**
	 * @return 'my items' menu
	 */
	public static MyItems myItems() {
		return instance.myItems;
	}

	/**
	 * @return player data
	 */
	public static PlayerData playerData() {
		return instance.data;
	}

	public static StorageLoader loader() {
		return instance.loader;
	}

	/**
	 * Log message
	 * @param msg
	 */
	public static void log(String msg) {
		instance.getLogger().info(msg);
	}

	/**
	 * Log error
	 * @param msg
	 */
	public static void error(String msg) {
		instance.getLogger().severe(msg);
	}

	/**
	 * Log error
	 * @param msg
	 * @param e
	 */
	public static void error(String msg, Throwable e) {
		// Builds one console message with the exception, its trace and each cause in red. Each
		// trace stops at the first frame whose text contains "Plugin", which keeps only the frames
		// above that point.
		String send = "[" + instance.getDescription().getName() + "] " + (msg == null ? "" : msg) + "\n";

		String tm = e.getMessage();
		send += ChatColor.RED + e.getClass().getName() + (tm == null ? "" : ": " + tm) + "\n";

		for(StackTraceElement el : e.getStackTrace()) {
			String s = el.toString();
			if(s.contains("Plugin")) {
				break;
			}
			send += ChatColor.RED + "	at " + s + "\n";
		}

		for(Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
			String cm = cause.getMessage();

			send += ChatColor.RED + "Caused by " + cause.getClass().getName() + (cm == null ? "" : ": " + cm) + "\n";

			for(StackTraceElement el : cause.getStackTrace()) {
				String s = el.toString();
				if(s.contains("Plugin")) {
					break;
				}
				send += ChatColor.RED + "	at " + s + "\n";
			}
		}

		// Drops the trailing newline added after the last line.
		Bukkit.getConsoleSender().sendMessage(send.substring(0, send.length() - 1));
	}
}

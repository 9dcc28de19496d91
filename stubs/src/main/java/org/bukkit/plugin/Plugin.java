// Stand-in for Bukkit's Plugin: a plug-in the server enables and disables.
package org.bukkit.plugin;

public interface Plugin {

	PluginDescriptionFile getDescription();

	void onEnable();

	void onDisable();
}

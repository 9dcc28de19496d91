// Stand-in for Bukkit's ChatColor: the colour codes the plug-in writes into messages.
package org.bukkit;

public enum ChatColor {

	RED('c');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}

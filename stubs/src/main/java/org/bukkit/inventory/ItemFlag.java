// Stand-in for Bukkit's ItemFlag: parts of an item's tooltip to hide.
package org.bukkit.inventory;

public enum ItemFlag {

	HIDE_ATTRIBUTES, HIDE_ENCHANTS;
}

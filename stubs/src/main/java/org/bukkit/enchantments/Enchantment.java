// Stand-in for Bukkit's Enchantment: the enchantment the plug-in uses for a glow.
package org.bukkit.enchantments;

public enum Enchantment {

	DURABILITY;
}

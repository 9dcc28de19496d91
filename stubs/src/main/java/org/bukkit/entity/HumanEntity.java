// Stand-in for Bukkit's HumanEntity: one who can have a window open.
package org.bukkit.entity;

public interface HumanEntity {

	String getName();

	void closeInventory();
}

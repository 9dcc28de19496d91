// Stand-in for Bukkit's InventoryHolder: who a window is made for.
package org.bukkit.inventory;

public interface InventoryHolder {
}

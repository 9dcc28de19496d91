// Stand-in for Bukkit's Material: the item types that config.yml and the tests name.
package org.bukkit;

public enum Material {

	AIR, ARROW, CHEST, COBBLESTONE, DIAMOND, DIRT, EMERALD, GOLD_INGOT, IRON_INGOT, NAME_TAG, STAINED_GLASS_PANE, STONE;

	/**
	 * @return the material of that exact name, or null
	 */
	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		} catch(IllegalArgumentException e) {
			return null;
		}
	}
}

// Stand-in for Bukkit's Player: a named player with an inventory, one open window at a time,
// permissions, and the messages and sounds it gets, which the console prints.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

import stub.Console;

public class Player implements HumanEntity, CommandSender, OfflinePlayer, InventoryHolder {

	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Set<String> permissions = new HashSet<>();
	private boolean op;
	private Inventory open;

	public Player(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		Console.print("[" + name + "] " + message);
	}

	/**
	 * An op has every node; others the nodes granted to them and those plug-ins give everyone.
	 */
	@Override
	public boolean hasPermission(String node) {
		return op || permissions.contains(node) || Bukkit.getPluginManager().getDefaultPermissions().contains(node);
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/**
	 * @return the open window, or null
	 */
	public Inventory getOpenInventory() {
		return open;
	}

	// The window open before is closed first, with its close event.
	public void openInventory(Inventory inventory) {
		closeInventory();
		open = inventory;
		inventory.getViewers().add(this);
	}

	@Override
	public void closeInventory() {
		if(open == null) {
			return;
		}
		Inventory closed = open;
		open = null;
		closed.getViewers().remove(this);
		Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Console.print("[" + name + "] (sound " + sound + ")");
	}

	public Location getLocation() {
		return new Location();
	}

	// A real server sends the inventory to the game client again; here there is no client.
	public void updateInventory() {
	}
}

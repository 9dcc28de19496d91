/*
 * Routes inventory clicks and closes to the market's menus and sessions. A click is checked in
 * order against the buy screen, the main menu, an open add session, each category storage page and
 * the player's "my items" session; the first match handles it. Clicks in the market menus are
 * cancelled so items cannot be taken, and slot clicks are passed on only when they hit the top
 * inventory. Closing or quitting clears the player's pending purchase and session state.
 */
package cluster.trading;

import cluster.trading.core.CategoriedStorage;
import cluster.trading.core.pending.PendingBuy;
import cluster.trading.core.player.AddSession;
import cluster.trading.core.player.PlayerSession;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

public class PlayerListener implements Listener {

	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if(e.getInventory() == null || !(e.getWhoClicked() instanceof Player)) {
			return;
		}

		Player p = (Player) e.getWhoClicked();

		// The buy screen is matched by title, and only while the player has a pending purchase.
		if(e.getInventory().getName().equals(Utils.buyInventoryName)) {
			PendingBuy pb = PendingBuy.getPending(p);
		
			if(pb == null) {
				return; // no pending purchase for this player
			}
			
			e.setCancelled(true);
			
			// Clicks in the player's own inventory are still cancelled but not passed on.
			if(!e.getInventory().equals(e.getClickedInventory())) {
				return;
			}
			
			if(e.getSlot() < 0) {
				return;
			}
			
			pb.click(e.getSlot());
			
			return;
		}
		
		if(e.getInventory().equals(InventoryMarket.main().i())) {
			// click inside the main inventory menu
			e.setCancelled(true);

			if(!e.getInventory().equals(e.getClickedInventory())) {
				return; // clicking in player's inventory
			}
			if(e.getSlot() < 0) {
				return; // bad slot
			}

			InventoryMarket.main().click(p, e.getSlot());
		} else {
			Inventory inventory = e.getInventory();

			// An add session gets the click first; if it returns true the event is fully handled.
			AddSession addSession = InventoryMarket.myItems().add().sessions.get(p);
			if(addSession != null && addSession.click(e)) {
				return;
			}

			// Only inventories with '#' in the title are market menus; each storage's pages are
			// searched, and the page index is counted to tell the storage which page was clicked.
			if(inventory.getName() != null && inventory.getName().contains("#")) {
				// only inventories with '#' in the title are market menus
				for(CategoriedStorage storage : InventoryMarket.main().getStorages()) {
					int page = 0;
					for(Inventory inv : storage.getInventories()) {
						if(inventory.equals(inv)) {
							e.setCancelled(true);
							if(!e.getInventory().equals(e.getClickedInventory())) {
								return;
							}
							if(e.getSlot() < 0) {
								return;
							}
							storage.click(p, page, e.getSlot());
							return;
						}
						page++;
					}
				}

				PlayerSession session = InventoryMarket.myItems().sessions.get(p);
				if(session != null && session.handleClick(e)) {
					return;
				}
			}
		}
	}

	@EventHandler
	public void onClose(InventoryCloseEvent e) {
		if(e.getInventory() == null || !(e.getPlayer() instanceof Player)) {
			return;
		}
		final Player p = (Player) e.getPlayer();
		// Only closing the player's own add-session inventory ends that session.
		final AddSession session = InventoryMarket.myItems().add().sessions.get(p);
		if(session == null) {
			return;
		}
		if(!session.i().equals(e.getInventory())) {
			return;
		}
		InventoryMarket.myItems().add().sessions.remove(p);
		// A submitted session ends here; otherwise restore runs on a later tick, after this close
		// event has been handled.
		if(session.submitted()) {
			return;
		}
		Bukkit.getScheduler().scheduleSyncDelayedTask(InventoryMarket.instance(), new Runnable() {

			@Override
			public void run() {
				session.restore();
			}
		});
	}

	@EventHandler
	public void onClosePending(InventoryCloseEvent e) {
		if(!(e.getPlayer() instanceof Player)) {
			return;
		}
		
		Player p = (Player) e.getPlayer();
		// Any closed inventory drops the pending purchase, whether or not it was the buy screen.
		PendingBuy.remove(p);
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player p = e.getPlayer();
		// Removes and closes the "my items" session so no session is left for a player who has
		// gone.
		PlayerSession s = InventoryMarket.myItems().sessions.remove(p);
		if(s != null) {
			s.close0();
		}

		PendingBuy.remove(p);
	}

}

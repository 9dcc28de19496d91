/*
 * Each test drives a whole server through console lines typed by ServerTest: players join, open
 * menus, click slots (inv for a slot of the player's own inventory), get items and money, and then
 * the printed output, the files under DATA and the plug-in's state are checked. start() deletes
 * the plugins folder first, so every test begins with the default config and no listings. sell()
 * leaves the seller on My items, which later clicks rely on. boot(true) after a stop keeps the
 * files, which is how saving and stopping check what survives.
 */
package cluster.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cluster.trading.core.pending.PendingBuy;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * One test a job of shared/JOBS.md, typed into the console.
 */
class JobsTest extends ServerTest {

	@Test
	void starting() throws IOException {
		String out = start();
		// The hook message shows setupEconomy found a registered economy, and the three files
		// exist straight after startup, before anyone joins.
		assertTrue(out.contains("[InventoryMarket] Economy was successfully hooked!"), out);
		assertTrue(new File(DATA, "config.yml").exists() && new File(DATA, "balances.yml").exists());
		assertTrue(Files.readString(new File(DATA, "storage.yml").toPath()).contains("DO NOT CHANGE THIS FILE MANUALLY!"));
		out = run("join alice", "alice /market open", "look alice");
		// On a fresh config the main menu shows the Ores category as a diamond at slot 12, the
		// slot the other tests click to reach it.
		assertTrue(out.contains("alice sees \"Market\"") && out.contains("12: DIAMOND x1 \"Ores\""), out);
		run("stop");
		// Booting without the economy must make loading report it instead of hooking.
		assertTrue(boot(false).contains("Economy plugin was not found"));
	}

	@Test
	void commandHelp() throws IOException {
		start();
		// The console is permitted and sees the reload help; alice is not, so her help lists only
		// open, and reload counts as unknown to her, like foo.
		String out = run("/inventorymarket", "join alice", "alice /market", "alice /market reload", "alice /market foo");
		assertTrue(out.contains("\nMarket > Reload config and shops - /inventorymarket reload"), out);
		assertTrue(out.contains("[alice] Market > Open trading menu - /market open [player]"));
		assertFalse(out.contains("[alice] Market > Reload"));
		assertTrue(out.contains("[alice] Market > Unknown command: reload") && out.contains("[alice] Market > Unknown command: foo"));
		// Called directly with a sender without permission and no arguments, the executor sends
		// exactly one red message, which sent collects.
		new MarketCommand().onCommand(sender(false), null, "market", new String[0]);
		assertEquals(List.of("§cYou do not have permission to do that."), sent);
	}

	@Test
	void opening() throws IOException {
		start();
		// A non-op cannot open the menu for someone else, so bob gets no window; once op, alice
		// can, and an unknown name or the console without a name gets a message.
		assertTrue(run("join alice", "join bob", "alice /market open bob", "look bob").contains("bob has no window open"));
		assertTrue(run("op alice", "alice /market open bob", "look bob").contains("bob sees \"Market\""));
		assertTrue(run("alice /market open carol").contains("[alice] Market > Player carol not found"));
		assertTrue(run("/market open").contains("Market > Open menu - /market open <player>"));
	}

	@Test
	void reloading() throws IOException {
		start();
		// 22 opens My items and clicking the first inventory slot starts a listing, so both
		// players hold an item on the price screen when the reload comes.
		run("join alice", "join bob", "give alice DIRT 3", "give bob STONE 2", "alice /market open", "click alice 22", "click alice inv 0", "bob /market open", "click bob 22", "click bob inv 0");
		String out = run("/market reload", "look alice", "look bob");
		assertTrue(out.contains("Market > Configuration and shops successfully reloaded!"), out);
		assertTrue(out.contains("[alice] The market was reloaded; open it again.") && out.contains("[bob] The market was reloaded; open it again."));
		assertTrue(out.contains("alice has no window open") && out.contains("bob has no window open"));
		// Reload closes every window and puts each held item back in its owner's first slot with
		// its full count.
		assertTrue(out.contains("  0: DIRT x3") && out.contains("  0: STONE x2"));
		// config() rewrites config.yml from the bundled default with only this change, so the
		// reload reads a slot list that is not numbers and answers with an error message.
		config("myItemsMenu.usedSlots", "none");
		assertTrue(run("/market reload").contains("Market > An error occurred. Check the console."));
	}

	@Test
	void tabCompletion() throws IOException {
		start();
		run("join alice", "join bob");
		// Without op only open is offered, and after open the list stays empty rather than filling
		// with player names.
		assertTrue(run("tab alice /market ").contains("Completions: [open]"));
		assertTrue(run("tab alice /market open ").contains("Completions: []"));
		run("op alice");
		// Matching ignores case, so RE completes to reload, and the player argument completes from
		// online names.
		assertTrue(run("tab alice /market RE").contains("Completions: [reload]"));
		assertTrue(run("tab alice /market open b").contains("Completions: [bob]"));
	}

	@Test
	void browsing() throws IOException {
		// The order limit is raised to 19 so all 19 sales go through; the 19th listing spills onto
		// Blocks #2 at slot 0.
		start("playerMaxOrders", 19);
		sell("alice", "STONE", 19);
		assertTrue(run("alice /market open", "click alice 10", "look alice").contains("alice sees \"Blocks #1\""));
		// In category pages 26 goes to the next page, 18 to the previous one and 22 back to
		// Market; 26 also pages My items.
		String out = run("click alice 26", "look alice");
		assertTrue(out.contains("alice sees \"Blocks #2\"") && out.contains("  0: STONE x1 [Price: 10.0, Seller: alice]"), out);
		assertTrue(run("click alice 18", "look alice").contains("alice sees \"Blocks #1\""));
		assertTrue(run("click alice 22", "look alice").contains("alice sees \"Market\""));
		assertTrue(run("click alice 22", "click alice 26", "look alice").contains("alice sees \"My items #2\""));
	}

	@Test
	void selling() throws IOException {
		start();
		run("join alice", "give alice DIAMOND", "alice /market open", "click alice 22", "click alice inv 0");
		// The held diamond sits in slot 4 of the price screen, and 26 submits; a price not above 0
		// after clicking 11 is refused.
		assertTrue(run("look alice").contains("alice sees \"Set a price\"\n  4: DIAMOND x1"));
		assertTrue(run("click alice 11", "click alice 26").contains("[alice] Set a price above 0 first."));
		// The steps 16, 15 and 11 on top of the earlier 11 end at 10.0, the price sell() reaches
		// with 16 alone.
		assertTrue(run("click alice 16", "click alice 15", "click alice 11", "look alice").contains("[Price: 10.0]"));
		String out = run("click alice 26", "look alice");
		// Submitting lists the item and returns to My items; the Ores page then shows it with the
		// seller's name.
		assertTrue(out.contains("[alice] Your item is now on the market.") && out.contains("alice sees \"My items #1\"\n  0: DIAMOND x1 [Price: 10.0"), out);
		assertTrue(run("alice /market open", "click alice 12", "look alice").contains("  0: DIAMOND x1 [Price: 10.0, Seller: alice]"));
		run("give alice DIRT 2", "alice /market open", "click alice 22", "click alice inv 0");
		// 18 on the price screen goes back to My items without listing, and the dirt stays in the
		// inventory.
		assertTrue(run("click alice 18", "look alice").contains("alice sees \"My items #1\"\n  0: DIAMOND"));
		assertTrue(run("look alice").contains("alice's inventory:\n  0: DIRT x2"));
		// Closing while My items is open still leaves the dirt in slot 0 with its count of 2.
		assertTrue(run("click alice inv 0", "close alice", "look alice").contains("alice's inventory:\n  0: DIRT x2"));
	}

	@Test
	void buying() throws IOException {
		start();
		sell("alice", "DIAMOND", 2);
		run("join bob", "join carol", "money bob 100", "bob /market open", "click bob 12", "carol /market open", "click carol 12");
		// carol has no money yet, so her click on the listing is refused with its price, 10.00.
		assertTrue(run("click carol 0").contains("[carol] You need 10.00 to buy this item."));
		// On the confirm screen 2 goes back to the category page; 5, used below, buys.
		assertTrue(run("click bob 0", "click bob 2", "look bob").contains("bob sees \"Ores #1\""));
		run("money carol 100", "click bob 0", "click carol 0");
		// Of alice's two diamonds bob buys one: one listing stays at slot 0, bob pays 10 of his
		// 100 and keeps 90.00, and carol's open confirm screen turns into a gray pane.
		String out = run("click bob 5", "look bob", "look carol");
		assertTrue(out.contains("bob sees \"Ores #1\"\n  0: DIAMOND x1 [Price: 10.0, Seller: alice]\n  18:"), out);
		assertTrue(out.contains("bob's inventory:\n  0: DIAMOND x1\nbob's money: 90.00"));
		assertTrue(out.contains("carol sees \"Buy this item?\"\n  0: STAINED_GLASS_PANE:7 x1 \"Someone else bought this item\""));
		// alice is owed 10 less the 5% fee, 10 - 0.5 = 9.5, kept as a market balance rather than
		// paid into her money.
		assertEquals(9.5, InventoryMarket.playerData().getBalance("alice"));
		// With the inventory filled with stone, the buy on 5 is refused.
		assertTrue(run("click carol 0", "click carol 0", "give carol STONE 2304", "click carol 5").contains("[carol] Your inventory is full."));
	}

	@Test
	void myItems() throws IOException {
		start();
		sell("alice", "DIAMOND", 3);
		run("join bob", "money bob 100", "bob /market open", "click bob 12", "click bob 0", "click bob 5");
		// After one of three diamonds sold, alice's My items shows her balance of 9.50 on slot 22,
		// with the 5% fee.
		assertTrue(run("alice /market open", "click alice 22", "look alice").contains("22: EMERALD x1 \"Balance\" [Earned: 9.50, Market fee: 5%"));
		String out = run("click alice 22", "look alice");
		// Clicking the balance pays it into her money and sets it to 0.
		assertTrue(out.contains("[alice] You withdrew 9.50.") && out.contains("[Earned: 0.00") && out.contains("alice's money: 9.50"), out);
		assertEquals(0, InventoryMarket.playerData().getBalance("alice"));
		// Clicking a listing takes it off: the diamond comes back to slot 0, another still shows
		// at 0, and ores keeps 3 - 1 sold - 1 taken off = 1.
		out = run("click alice 0", "look alice");
		assertTrue(out.contains("alice sees \"My items #1\"\n  0: DIAMOND x1 [Price: 10.0") && out.contains("\n  18:"), out);
		assertTrue(out.contains("alice's inventory:\n  0: DIAMOND x1\n"));
		assertEquals(1, InventoryMarket.main().getStorage("ores").getItems().size());
		// A full inventory blocks taking a listing off.
		assertTrue(run("give alice STONE 2304", "click alice 0").contains("[alice] Your inventory is full."));
	}

	@Test
	void saving() throws IOException {
		start();
		sell("alice", "DIAMOND", 2);
		run("join bob", "money bob 100", "bob /market open", "click bob 12", "click bob 0", "click bob 5");
		// The sale is not written at once; within 200 ticks storage.yml and balances.yml are.
		assertFalse(Files.readString(new File(DATA, "storage.yml").toPath()).contains("owner: alice"));
		run("tick 200");
		assertTrue(Files.readString(new File(DATA, "storage.yml").toPath()).contains("owner: alice"));
		assertEquals(9.5, YamlConfiguration.loadConfiguration(new File(DATA, "balances.yml")).getDouble("alice"));
		run("stop");
		// boot(true) keeps the files, so the restarted server reads back the one listing left (2 -
		// 1) and alice's 9.5.
		boot(true);
		assertTrue(run("join bob", "bob /market open", "click bob 12", "look bob").contains("  0: DIAMOND x1 [Price: 10.0, Seller: alice]"));
		assertEquals(1, InventoryMarket.main().getStorage("ores").getItems().size());
		assertEquals(9.5, InventoryMarket.playerData().getBalance("alice"));
	}

	@Test
	void leaving() throws IOException {
		start();
		sell("alice", "DIAMOND", 1);
		run("join bob", "money bob 100", "bob /market open", "click bob 12", "click bob 0");
		Player bob = Bukkit.getPlayerExact("bob");
		// Clicking a listing leaves bob a pending buy, which closing the window or quitting must
		// clear.
		assertNotNull(PendingBuy.getPending(bob));
		run("close bob");
		assertNull(PendingBuy.getPending(bob));
		run("bob /market open", "click bob 12", "click bob 0", "quit bob");
		assertNull(PendingBuy.getPending(bob));
		Player alice = Bukkit.getPlayerExact("alice");
		// sell() left alice on My items, so she has a session until she quits.
		assertTrue(InventoryMarket.myItems().sessions.containsKey(alice));
		run("quit alice");
		assertFalse(InventoryMarket.myItems().sessions.containsKey(alice));
	}

	@Test
	void stopping() throws IOException {
		start();
		sell("alice", "DIAMOND", 1);
		// alice is still on My items from sell(), so clicking the dirt puts it on her price screen
		// while bob waits on the confirm screen.
		run("join bob", "money bob 100", "bob /market open", "click bob 12", "click bob 0", "give alice DIRT 3", "click alice inv 0");
		// Stopping closes both windows with the reload message, gives back alice's dirt and writes
		// the listing to storage.yml without waiting for the timer.
		String out = run("stop", "look alice", "look bob");
		assertTrue(out.contains("[bob] The market was reloaded; open it again."), out);
		assertTrue(out.contains("[alice] The market was reloaded; open it again.") && out.contains("alice's inventory:\n  0: DIRT x3"), out);
		assertTrue(out.contains("alice has no window open") && out.contains("bob has no window open"));
		assertTrue(Files.readString(new File(DATA, "storage.yml").toPath()).contains("owner: alice"));
	}
}

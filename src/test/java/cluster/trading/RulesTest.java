/*
 * Checks the rules the jobs stand on: slot patterns, where listings land and how pages link, what
 * follows a sale or a take-off, and how categories, fees, order limits, messages and price-screen
 * action nodes are read.
 */
package cluster.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cluster.trading.core.CategoriedStorage;
import cluster.trading.core.add.ActionNode;
import cluster.trading.core.node.Category;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on.
 */
class RulesTest extends ServerTest {

	@Test
	void integerPatternReadsNumbersAndRanges() {
		// "10-12, 15" gives 10, 11, 12 and 15 with spaces trimmed; next jumps the gap from 12 to
		// 15 and gives -1 after the last.
		IntegerPattern pattern = IntegerPattern.compile("10-12, 15");
		assertEquals(10, pattern.first());
		assertEquals(11, pattern.next(10));
		assertEquals(15, pattern.next(12));
		assertEquals(-1, pattern.next(15));
		// The letter and semicolon inputs fail in parseInt, whose NumberFormatException is an
		// IllegalArgumentException; "1-" leaves nothing to parse after the dash, and "3-1" goes
		// down.
		for(String bad : new String[] {"", "a", "3-1", "1-", "1;2"}) {
			assertThrows(IllegalArgumentException.class, () -> IntegerPattern.compile(bad), bad);
		}
	}

	@Test
	void listingsStandOnTheirCategorysUsedSlots() throws IOException {
		start("uncategorized.inventory.usedSlots", "8", "uncategorized.inventory.rows", 1, "categories.ores.inventory.usedSlots", "10-12", "categories.blocks.inventory.usedSlots", "x");
		sell("alice", "DIAMOND", 4);
		sell("alice", "DIRT", 2);
		sell("alice", "STONE", 1);
		for(int restart = 0; restart < 2; restart++) {
			// Four diamonds fill 10, 11 and 12 of page 0, and the fourth starts page 1 at 10; two
			// dirt need two pages of one slot; blocks, whose pattern cannot be read, holds its
			// stone at 0:0. The second pass checks the same after a restart.
			assertEquals(Set.of("0:10", "0:11", "0:12", "1:10"), positions("ores"));
			assertEquals(Set.of("0:8", "1:8"), positions("uncategorized"));
			assertEquals(Set.of("0:0"), positions("blocks"));
			CategoriedStorage ores = InventoryMarket.main().getStorage("ores");
			assertEquals(Material.DIAMOND, ores.getInventory(1).getItem(10).getType());
			// Page 0 has no previous page and page 1 no next, so those buttons show inactive.
			assertEquals(Utils.prevInactive, ores.getInventory(0).getItem(Utils.prev));
			assertEquals(Utils.nextActive, ores.getInventory(0).getItem(Utils.next));
			assertEquals(Utils.prevActive, ores.getInventory(1).getItem(Utils.prev));
			assertEquals(Utils.nextInactive, ores.getInventory(1).getItem(Utils.next));
			assertEquals(Utils.backItem, ores.getInventory(1).getItem(Utils.back));
			run("stop");
			boot(true);
		}
	}

	private static Set<String> positions(String category) {
		// Positions print as page:slot, and set equality ignores their order.
		Set<String> positions = new TreeSet<>();
		InventoryMarket.main().getStorage(category).getMap().keySet().forEach(position -> positions.add(position.toString()));
		return positions;
	}

	@Test
	void aPendingBuyFollowsItsItemIntoTheGap() throws IOException {
		start();
		sell("alice", "DIAMOND", 1);
		sell("alice", "EMERALD", 1);
		run("join bob", "join carol", "money bob 100", "money carol 100", "bob /market open", "click bob 12", "carol /market open", "click carol 12");
		// carol waits on the emerald at slot 1 while bob buys the diamond at 0, so the emerald
		// moves into the gap; her confirm still buys the emerald for 10 of her 100, leaving ores
		// empty.
		run("click carol 1", "click bob 0", "click bob 5");
		String out = run("click carol 5", "look carol");
		assertTrue(out.contains("carol's inventory:\n  0: EMERALD x1\ncarol's money: 90.00"), out);
		assertTrue(InventoryMarket.main().getStorage("ores").getItems().isEmpty());
	}

	@Test
	void myItemsTakesOffTheListingOnTheClickedSlot() throws IOException {
		start("myItemsMenu.usedSlots", "1-17");
		sell("alice", "STONE", 1);
		sell("alice", "DIAMOND", 1);
		// With My items on slots 1 to 17, the click on 1 must take off the first listing, the
		// stone, and the diamond then shows at 1.
		String out = run("click alice 1", "look alice");
		assertTrue(out.contains("  1: DIAMOND x1") && out.contains("alice's inventory:\n  0: STONE x1\n"), out);
	}

	@Test
	void findCategoryPutsNamedItemsInSpecialThenGoesByMaterial() throws IOException {
		start();
		ItemStack named = new ItemStack(Material.DIAMOND, 1);
		ItemMeta meta = named.getItemMeta();
		meta.setDisplayName("Shiny");
		named.setItemMeta(meta);
		// A display name sends an item to special whatever its material; otherwise the material
		// decides, and dirt, which no category claims, is uncategorized.
		assertSame(Category.special(), Utils.findCategory(named));
		assertEquals("ores", Utils.findCategory(new ItemStack(Material.DIAMOND, 1)).getId());
		assertSame(Category.uncategorized(), Utils.findCategory(new ItemStack(Material.DIRT, 1)));
		config("special.enabled", false);
		run("/market reload");
		assertEquals("ores", Utils.findCategory(named).getId());
	}

	@Test
	void feeIsCappedAndOrdersAreLimited() throws IOException {
		// The fee of 0.9 is warned about and capped, so Utils.fee(100) = 0.5 × 100 = 50; with one
		// order allowed, a second listing is refused and alice stays on My items.
		assertTrue(start("marketFee", 0.9, "playerMaxOrders", 1).contains("Market fee cannot be greater than 0.5"));
		assertEquals(50, Utils.fee(100));
		sell("alice", "DIAMOND", 1);
		String out = run("give alice DIRT", "click alice inv 0", "look alice");
		assertTrue(out.contains("[alice] You cannot list more than 1 items.") && out.contains("alice sees \"My items #1\""), out);
	}

	@Test
	void messagesHaveLinesAndPlaceholders() throws IOException {
		start("messages.givenMoney", List.of("&aYou withdrew {money}.", "&7Spend it well"), "messages.itemAdded", 5);
		assertEquals("§aYou withdrew {money}.\n§7Spend it well", Message.givenMoney.get());
		Message.givenMoney.replace("{money}", "5.00").send(sender(true));
		Message.itemAdded.send(sender(true));
		// A list message is sent a line at a time, and the number given for itemAdded counts as no
		// message, so nothing else reaches sent.
		assertEquals(List.of("§aYou withdrew 5.00.", "§7Spend it well"), sent);
		assertEquals("", Message.itemAdded.get());
	}

	@Test
	void actionNodesReadTheirActionAndArgument() throws IOException {
		start();
		ActionNode inc = new ActionNode("inc10");
		assertEquals(ActionNode.Action.inc, inc.getAction());
		assertEquals(10, inc.getArgument());
		assertEquals(List.of("§f§7Price: §e7.0"), new ActionNode("submit").getItem("7.0").getItemMeta().getLore());
		FileConfiguration config = InventoryMarket.instance().getConfig();
		config.set("addItemInventory.nodes.bad.id", "STONE");
		// An action without an argument, the action jump and an argument that is not a number each
		// throw, as does a node with no configuration.
		for(String action : new String[] {"inc", "jump 3", "dec x"}) {
			config.set("addItemInventory.nodes.bad.action", action);
			assertThrows(IllegalArgumentException.class, () -> new ActionNode("bad"), action);
		}
		assertThrows(IllegalArgumentException.class, () -> new ActionNode("missing"));
		// A node with no action, placed at 13 and loaded by reload, must take a click on the price
		// screen without an error in the event handler.
		config.set("addItemInventory.nodes.bad.action", null);
		config.set("addItemInventory.nodes.bad.slot", 13);
		InventoryMarket.myItems().add().reload();
		String out = run("join alice", "give alice DIRT", "alice /market open", "click alice 22", "click alice inv 0", "click alice 13");
		assertFalse(out.contains("Could not pass event"), out);
	}
}

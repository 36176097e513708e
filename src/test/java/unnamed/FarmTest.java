/*
 * Drives the player's own farm through keys and menus, then calls FarmScene members directly,
 * reaching private ones by reflection. The tests run in name order over the one game that
 * startGame opens, and each builds on what came before: f harvests what the setup grew, and g uses
 * the feed and medicine bought earlier. A test that edits plots or lists locally ends with reload,
 * so the server's farm is back in place for the next one. Before every test, botClock(4) resets
 * the server's tick.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.CityTest.*;
import static unnamed.FarmRulesTest.count;
import static unnamed.Play.*;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Game;

// The farm as a player uses it and the FarmScene rules it rests on (the stand-in's side: FarmRulesTest).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmTest {
    /**
     * The FarmScene instance, taken once the faction screen has been passed and shared by every
     * test.
     */
    static FarmScene farm;

    @BeforeClass
    public static void startGame() throws Exception {
        start(serve());
        stillBot();
        until("the player", () -> me().id > 0);
        // These keys must reach FactionScreen, which screen() then waits for; the '5' after that
        // leaves it for the farm.
        keys('6', '6', '4', '8', '5');
        screen(FactionScreen.getInstance());
        keys('5');
        farm = FarmScene.getInstance();
    }

    @Before
    public void calm() throws Exception {
        botClock(4);
    }

    static Plot plot(int i) {
        return (Plot) FarmScene.plots.elementAt(i);
    }

    static int tile(Plot p) {
        // Row-major index, so it is only right while GameState.mapWidth matches the map the plot
        // belongs to.
        return GameState.tiles[p.row * GameState.mapWidth + p.col];
    }

    static void face(int col, int row) {
        // Places the player at x = col * 24 - 12, y = row * 24 + 12, with facing 0. For col 15,
        // row 3 that is (348, 84). The three frames let the focused tile update before any key is
        // sent.
        me().placeAt(col * 24 - 12, row * 24 + 12);
        me().facing = 0;
        frames(3);
    }

    static void fire(String entry) throws Exception {
        keys('5');
        menu(entry);
    }

    static void acted() {
        // actionType goes back to -1 when no farm action is running; waiting for it keeps the next
        // key from cutting into a running action.
        until("the action", () -> FarmScene.actionType == -1);
    }

    static void ok() throws Exception {
        until("the answer", () -> Game.dialog != null);
        keys('5');
    }

    static void reload() {
        Object old = FarmScene.plots;
        // Compares by reference, so the wait ends only when a new plots Vector arrives from the
        // server, and local edits are dropped with the old one.
        FarmScene.sendRequest(me().id);
        until("the farm again", () -> FarmScene.plots != old);
    }

    static StockItem stock(int id, int n) {
        StockItem s = new StockItem();
        s.id = (short) id;
        s.count = n;
        return s;
    }

    @Test
    public void a_enterTheOwnFarmFromTheWorldMap() throws Exception {
        WorldMapScreen map = WorldMapScreen.getInstance();
        screen(map);
        map.selectedIndex = Strings.cityNames.length - 1;
        keys('5');
        screen(farm);
        assertEquals(me().name, field(farm, "farmName"));
        assertEquals(37, tile(plot(0)));
        assertEquals(36, tile(plot(2)));
        assertEquals(35, tile(plot(4)));
    }

    @Test
    public void b_findSlotIndexCountsBlocksOfSixByTwo() throws Exception {
        Method m = FarmScene.class.getDeclaredMethod("findSlotIndex", int.class, int.class);
        m.setAccessible(true);
        int x = farm.slotPositions[1].x, y = farm.slotPositions[1].y;
        // Traced: the cell at slotPositions[1] is index 12. One row down and five columns across
        // gives 12 + 1 * 6 + 5 = 23, the last cell of a block six wide and two high. Two rows down
        // falls outside the block and gives -1.
        assertEquals(12, m.invoke(farm, x, y));
        assertEquals(12 + 11, m.invoke(farm, x + 5, y + 1));
        assertEquals(-1, m.invoke(farm, x, y + 2));
    }

    @Test
    public void c_refreshPlotStagesAndSoil() throws Exception {
        Plot p = plot(2);
        p.cropId = 1;
        p.pickState = p.growTime = 0;
        p.dry = false;
        // Expected stages by growTime: 0 gives stage 0, 108 gives 3, 180 gives 5, and 1981 and -1
        // both give 6. On the last pass dry was set at i = 4, so pickState is 100, yet the stage
        // stays 6.
        int[] times = {0, 108, 180, 1981, -1, 0};
        int[] stages = {0, 3, 5, 6, 6, 6};
        for (int i = 0; i < times.length; ++i) {
            p.growTime = times[i];
            p.pickState = p.dry ? 100 : 0;
            farm.refreshPlot(2);
            assertEquals(stages[i], p.stage);
            p.dry = i == 4;
        }
        assertEquals(36, tile(p));
        // The plot was changed in place, so the server's copy is loaded again for the tests that
        // follow.
        reload();
    }

    @Test
    public void d_setListsNamesAndAddItemRoutesById() {
        int[] money = me().money.clone();
        Vector seeds = new Vector(), products = new Vector(), items = new Vector();
        seeds.addElement(stock(2, 1));
        products.addElement(stock(3, 1));
        products.addElement(stock(51, 1));
        products.addElement(stock(50, 1));
        // The Vectors passed in are the ones read below, so setLists fills in names on them, and
        // addItem adds to them.
        FarmScene.setLists(seeds, products, items, new Vector());
        assertEquals(Strings.product51Name, ((StockItem) products.elementAt(1)).name);
        assertEquals(Strings.product50Name, ((StockItem) products.elementAt(2)).name);
        // addItem routes by id. Id 2 merges into the existing seed entry (1 + 4 = 5), 113 goes to
        // items, and 60 goes to neither, so the two sizes add up to 2. The int and byte arguments
        // set money[1] to 76 and money[2] to 5.
        FarmScene.addItem(stock(2, 4), 76, (byte) 1);
        FarmScene.addItem(stock(113, 3), 5, (byte) 2);
        FarmScene.addItem(stock(60, 3), 5, (byte) 2);
        assertEquals("Tomato", ((StockItem) seeds.elementAt(0)).name);
        assertEquals(5, count(seeds, 2));
        assertEquals("Chicken feed", ((StockItem) items.elementAt(0)).name);
        assertEquals(2, seeds.size() + items.size());
        assertEquals(76, me().money[1]);
        assertEquals(5, me().money[2]);
        // Restores the balances from the clone, because addItem overwrote them.
        me().money = money;
        reload();
    }

    @Test
    public void e_plotsClearOrKeepPlantWaterAndUseAnItem() throws Exception {
        Plot carrot = plot(1);
        face(15, 3);
        int crop = carrot.cropId;
        fire(Strings.clearLabel);
        until("the question", () -> message().equals(Strings.clearConfirmPrompt));
        // Refusing the clear prompt must close the dialog, leave no action running and keep the
        // crop.
        keys(RIGHT);
        assertNull(Game.dialog);
        assertEquals(-1, FarmScene.actionType);
        assertEquals(crop, carrot.cropId);
        fire(Strings.clearLabel);
        says(Strings.clearConfirmPrompt);
        acted();
        assertEquals(-1, carrot.cropId);
        assertEquals(34, tile(carrot));
        int seeds = count(FarmScene.getSeeds(), 0);
        fire("Wheat(" + seeds + ")");
        until("the wheat sown", () -> carrot.cropId == 0);
        assertEquals(seeds - 1, count(FarmScene.getSeeds(), 0));
        fire(Strings.waterLabel);
        acted();
        int fertilizer = count(FarmScene.inventoryItems, 111);
        fire("Fertilizer(" + fertilizer + ")");
        until("the fertilizer used", () -> count(FarmScene.inventoryItems, 111) == fertilizer - 1);
        acted();
        // With the seed list emptied locally, the empty plot 5 (tileFrame 34, the tile a cleared
        // plot shows) answers with the no-seeds message.
        FarmScene.setLists(new Vector(), FarmScene.products, FarmScene.inventoryItems, FarmScene.sellItems);
        plot(5).tileFrame = 34;
        face(plot(5).col, plot(5).row);
        keys('5');
        says(Strings.noSeedsMessage);
        reload();
    }

    @Test
    public void f_harvestARipePlot() throws Exception {
        int wheat = count(FarmScene.products, 0), texts = Game.messages.size();
        face(plot(0).col, plot(0).row);
        keys('5');
        until("the harvest", () -> count(FarmScene.products, 0) == wheat + 2);
        assertEquals(6, plot(0).stage);
        assertTrue(Game.messages.size() > texts);
    }

    @Test
    public void g_buildingsThrowUseCollectAndSell() throws Exception {
        Building hen = (Building) FarmScene.buildings.elementAt(2);
        me().placeAt(hen.left + 20, hen.top);
        until("the hen in front", () -> GameState.focused == hen);
        StockItem feed = StockItem.find(FarmScene.inventoryItems, 113);
        fire("Chicken feed(5)");
        // The menu throw puts 3 feed in flight, and the two direct calls take it to 5. The stock
        // of id 113 reaches 0 only once the flying items land.
        assertEquals(3, FarmScene.flyingItems[0].size());
        farm.throwItems(feed, 0);
        farm.throwItems(feed, 0);
        assertEquals(5, FarmScene.flyingItems[0].size());
        says(Strings.noItemsLeftMessage);
        until("the feed landed", () -> count(FarmScene.inventoryItems, 113) == 0);
        fire("Medicine(1)");
        until("the medicine", () -> hen.condition > 15);
        fire(Strings.collectLabel);
        until("the eggs", () -> count(FarmScene.products, 51) == 1);
        int coins = me().money[1];
        // A collect after the eggs have been taken leads to a confirmed sale: the hen leaves both
        // lists and 50 coins are paid.
        fire(Strings.collectLabel);
        ok();
        until("the sale", () -> !FarmScene.buildings.contains(hen) && !GameState.entities.contains(hen));
        assertEquals(coins + 50, me().money[1]);
    }

    @Test
    public void h_inventoryOfTheOwnFarm() throws Exception {
        keys(RIGHT);
        menu(Strings.bagTitle);
        screen(DialogScreen.getInstance());
        keys('6');
        // The bag has one row per seed and per item, so products are not listed in it.
        assertEquals(FarmScene.getSeeds().size() + FarmScene.inventoryItems.size(), rows().size());
        int seeds = count(FarmScene.getSeeds(), 0), coins = me().money[1];
        keys('5');
        says(Strings.buyConfirmPrompt);
        until("the seed", () -> count(FarmScene.getSeeds(), 0) == seeds + 1);
        assertEquals(coins - 10, me().money[1]);
        keys(RIGHT);
        screen(farm);
    }

    @Test
    public void i_buyLandAfterTheLastPlot() throws Exception {
        Object old = FarmScene.plots;
        // slotPositions[1].x is used as a column here. Facing it after the last plot brings up the
        // land offer, and buying reloads the farm with 18 plots.
        face(farm.slotPositions[1].x, 3);
        keys('5');
        until("the land offer", () -> Game.dialog != null);
        keys('8', '5');
        ok();
        until("the farm reloaded", () -> FarmScene.plots != old && FarmScene.plots.size() == 18);
    }

    @Test
    public void j_remindersRefreshAndLeaving() throws Exception {
        Building cow = (Building) FarmScene.buildings.elementAt(0);
        until("a reminder", () -> {
            set(FarmScene.class, "reminderCounter", 251);
            frames(1);
            return cow.bubble != null;
        });
        Object old = FarmScene.plots;
        set(farm, "lastRequestTime", System.currentTimeMillis() - 301000);
        until("the refresh", () -> FarmScene.plots != old);
        me().placeAt(FarmScene.exitTile.x, FarmScene.exitTile.y);
        says(Strings.leaveFarmPrompt);
        until("the village", () -> GameState.mapId == 25 && Game.currentScreen == CityMapScreen.getInstance());
        guide();
    }

    @Test
    public void k_shopLandItemsSell() throws Exception {
        keys(RIGHT);
        menu(Strings.cityMenu[0]);
        keys('6', '6', '5');
        screen(DialogScreen.getInstance());
        // One row per land and one per building definition.
        assertEquals(GameData.lands.length + GameData.buildingDefs.size(), rows().size());
        int seeds = count(FarmScene.getSeeds(), 0), coins = me().money[1], cash = me().money[2];
        keys('6', '5', '8', '5');
        until("the price", () -> message().equals(Strings.buy));
        keys('5');
        until("ten seeds", () -> count(FarmScene.getSeeds(), 0) == seeds + 10);
        keys('5', '5');
        until("the price", () -> message().equals(Strings.buy));
        keys('8', '5');
        until("one seed", () -> count(FarmScene.getSeeds(), 0) == seeds + 11);
        // Ten seeds at 10 coins each come to 100 coins, while the single seed bought after '8' is
        // paid from money[2].
        assertEquals(coins - 100, me().money[1]);
        assertEquals(cash - 1, me().money[2]);
        keys('6', '5');
        until("the sale", () -> message().startsWith(Strings.soldPrefix));
        keys('5');
        assertEquals(2, DialogScreen.selectedTab);
        keys(RIGHT);
    }

    @Test
    public void l_helpOnAnotherFarmDeferredUntilLeaving() throws Exception {
        screen(CityMapScreen.getInstance());
        walkToMira();
        keys(RIGHT);
        menu("Invite");
        says(Strings.confirmPrefix + "Mira. " + Strings.confirmSuffix);
        until("Mira's farm", () -> FarmScene.currentFarmId == MIRA && Game.currentScreen == farm);
        keys(RIGHT);
        menu(Strings.bagTitle);
        says(Strings.notOwnFarmMessage);
        face(plot(0).col, plot(0).row);
        keys('5');
        // On another farm, the first '5' marks plot 0 with pickState 20, and the second brings the
        // already-helped message.
        assertEquals(20, plot(0).pickState);
        keys('5');
        says(Strings.alreadyHelpedMessage);
        face(plot(1).col, plot(1).row);
        keys('5');
        // Help on a second plot waits in deferredActions, and its +5 coins arrive only after the
        // player leaves the farm.
        assertEquals(1, ((Vector) field(farm, "deferredActions")).size());
        ok();
        int coins = me().money[1];
        me().placeAt(FarmScene.exitTile.x, FarmScene.exitTile.y);
        says(Strings.leaveFarmPrompt);
        until("the thanks for the deferred help", () -> me().money[1] == coins + 5);
    }
}

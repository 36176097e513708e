/*
 * Checks farm rules end to end against the local GameServer, sharing one game that is started
 * once: the setup waits for a player id, then switches ScreenManager to state 10 until FarmScene
 * is current. The tests run in name order on that same state, so the village trip in c starts from
 * the money and stock that b left behind. count reads a stock quantity, and says waits for an
 * exact dialog text and then dismisses it with '5'.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Game;
import main.GameMidlet;

// The rules the farm rests on, through FarmRequests, the stand-in and NetListener: the farm map widened by
// the server's numbers with its markers moved along, buying with coins or cash, a visit from the farm's village
// (Mira's Invite there) and a help refused the second time.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FarmRulesTest {
    /**
     * Farm id that currentFarmId must take once the invite in c has been accepted.
     */
    static final int MIRA = 1000;

    @BeforeClass
    public static void enterFarm() throws Exception {
        start(serve());
        // Fixes the server's random draws before the farm is requested, so the values asserted in
        // a_ come out the same on every run.
        stillBot();
        until("the player", () -> GameMidlet.player.id > 0);
        // The screen change is polled for, not assumed, because FarmScene is only current after
        // the game has processed the switch.
        ScreenManager.getInstance().changeState(10);
        until("the farm", () -> Game.currentScreen == FarmScene.instance);
    }

    static int count(java.util.Vector v, int id) {
        StockItem s = StockItem.find(v, id);
        // An absent entry counts as zero, so a count can be taken before the first item of that id
        // exists.
        return s == null ? 0 : s.count;
    }

    static void says(String text) throws Exception {
        until("\"" + text + "\"", () -> message().equals(text));
        keys('5');
    }

    @Test
    public void a_mapWidenedAtBarnAndFieldWithItsMarkers() {
        assertEquals(24, GameState.mapId);
        assertEquals(27, GameState.mapWidth);
        // Traced: (9 + 1) * 24 + 12 = 252, and the player's targetX must equal it, so the player
        // moved along with the entrance marker.
        assertEquals((9 + 1) * 24 + 12, FarmScene.entranceTile.x);
        assertEquals(GameMidlet.player.targetX, FarmScene.entranceTile.x);
        assertEquals(17 + 3, FarmScene.getInstance().slotPositions[1].x);
        assertEquals(87, GameState.attributes[GameState.tileIndexAt(CoopLayout.origin.x, CoopLayout.origin.y)]);
        assertEquals(5, ((Plot) FarmScene.plots.elementAt(0)).stage);
        assertEquals(0, ((Plot) FarmScene.plots.elementAt(1)).stage);
        assertEquals(5, FarmScene.buildings.size());
        assertTrue(GameState.entities.containsAll(FarmScene.buildings));
    }

    @Test
    public void b_buyingTakesCoinsOrCash() throws Exception {
        int coins = GameMidlet.player.money[1], cash = GameMidlet.player.money[2];
        int seeds = count(FarmScene.getSeeds(), 0);
        // The last argument picks the balance to charge: 1 charges money[1] and 2 charges
        // money[2]. Two seeds of id 0 cost 2 * 10 = 20 coins.
        FarmRequests.getInstance().buy(0, 2, 1);
        until("two wheat seeds", () -> count(FarmScene.getSeeds(), 0) == seeds + 2);
        assertEquals(coins - 2 * 10, GameMidlet.player.money[1]);
        int items = count(FarmScene.inventoryItems, 111);
        FarmRequests.getInstance().buy(111, 1, 2);
        until("the fertilizer", () -> count(FarmScene.inventoryItems, 111) == items + 1);
        assertEquals(cash - 1, GameMidlet.player.money[2]);
        FarmRequests.getInstance().buy(201, 1, 1);
        says("You don't have enough coins.");
        assertEquals(coins - 20, GameMidlet.player.money[1]);
    }

    @Test
    public void c_visitFromTheVillageAndHelpOnceAPlot() throws Exception {
        FarmScene.confirmLeave();
        says(Strings.leaveFarmPrompt);
        until("the farm's village", () -> GameState.mapId == 25 && Game.currentScreen == CityMapScreen.getInstance());
        botClock(4);
        CityTest.walkToMira();
        keys(RIGHT);
        CityTest.menu("Invite");
        says(Strings.confirmPrefix + "Mira. " + Strings.confirmSuffix);
        until("Mira's farm", () -> FarmScene.currentFarmId == MIRA && Game.currentScreen == FarmScene.instance);
        assertEquals(6, FarmScene.plots.size());
        int coins = GameMidlet.player.money[1], wheat = count(FarmScene.products, 0);
        // busyCount must read 1 while the help request is outstanding and 0 once the thanks dialog
        // has arrived.
        FarmRequests.getInstance().harvestPlot(MIRA, 0);
        assertEquals(1, VisitState.busyCount);
        says("Thank you for helping! +5 coins");
        assertEquals(0, VisitState.busyCount);
        assertEquals(coins + 5, GameMidlet.player.money[1]);
        assertEquals(wheat + 1, count(FarmScene.products, 0));
        FarmRequests.getInstance().harvestPlot(MIRA, 0);
        says("You have already helped here.");
        assertEquals(0, VisitState.busyCount);
        assertEquals(coins + 5, GameMidlet.player.money[1]);
    }
}

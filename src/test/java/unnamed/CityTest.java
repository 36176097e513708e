/*
 * Drives the game end to end through the Play helpers: start launches it against the server from
 * serve, and each test presses keys or taps, then waits with until for the game to reach the
 * expected state. Tests run in name order and share one game, so each begins where the previous
 * one ended, mostly on the city map. Every test first sets botClock(4); the helpers menu,
 * cityMenu, says and guide wrap the common key sequences.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Game;
import main.GameMidlet;

// The city, one part after the other as a player uses it: keys and taps on the game's canvas,
// requests to the stand-in server, its answers through NetListener to CityMapScreen and the screens.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityTest {
    /**
     * Id of the other player; mira() finds that player in GameState and gives null while they are
     * away.
     */
    static final int MIRA = 1000;
    static Object bot;

    @BeforeClass
    public static void startGame() throws Exception {
        start(serve());
        bot = stillBot();
    }

    @Before
    public void calm() throws Exception {
        botClock(4);
    }

    /**
     * Chooses Stand, sets botClock to 6, waits until Mira's action is 0, then sets it back to 4.
     */
    static void standUp() throws Exception {
        cityMenu(Strings.actions);
        menu("Stand");
        botClock(6);
        until("Mira standing", () -> mira().action == 0);
        botClock(4);
    }

    static City me() {
        return GameMidlet.player;
    }

    static City mira() {
        return GameState.findPlayer(MIRA);
    }

    /**
     * Waits for the popup, presses 8 once for each row above the one labelled label and 5 to
     * choose it; this counts on the selection starting at row 0, which show sets, and a label not
     * in the list ends in an exception from elementAt.
     */
    static void menu(String label) throws Exception {
        until("the menu", () -> Game.popupMenu.visible);
        Vector items = (Vector) field(Game.popupMenu, "items");
        for (int i = 0; !((Command) items.elementAt(i)).label.equals(label); ++i) {
            keys('8');
        }
        keys('5');
    }

    static void cityMenu(String label) throws Exception {
        // On the city map the right soft key opens the menu.
        keys(RIGHT);
        menu(label);
    }

    static void guide() {
        until("the guide", () -> Game.popup != null);
        keys('5');
    }

    static void screen(BaseScreen s) {
        until(s.getClass().getSimpleName(), () -> Game.currentScreen == s);
    }

    /**
     * Waits until the shown message equals text exactly, then dismisses it with 5.
     */
    static void says(String text) throws Exception {
        until("\"" + text + "\"", () -> message().equals(text));
        keys('5');
    }

    @Test
    public void a_startConnectsAndShowsTheTiles() throws Exception {
        until("the player from the server", () -> me().id > 0);
        assertSame(TileMenu.getInstance(), Game.currentScreen);
        assertNotNull(field(TileMenu.getInstance(), "iconSprite"));
    }

    @Test
    public void b_tileMenuArrowsBackAndTap() throws Exception {
        TileMenu m = TileMenu.getInstance();
        // Right, right, left, then down must end on 4, so down adds the column count.
        keys('6', '6', '4', '8');
        assertEquals(4, field(m, "selectedIndex"));
        City old = me();
        keys(RIGHT);
        // The right soft key brings a new player from the server; the test waits for a different
        // City object with the tile menu still current.
        until("the answer to -96", () -> me() != old && Game.currentScreen == m);
        int cell = (Integer) field(m, "cellSize"), cols = (Integer) field(m, "columns");
        // Taps cell 4 at column 4 % cols and row 4 / cols, rows spaced cell + cell / 5 apart; e.g.
        // with 3 columns that is column 1, row 1.
        tap((Integer) field(m, "gridX") + cell * (4 % cols), (Integer) field(m, "gridY") + (cell + cell / 5) * (4 / cols));
        assertEquals(4, field(m, "selectedIndex"));
        screen(FactionScreen.getInstance());
    }

    @Test
    public void c_worldMapAndEnteringAnArea() throws Exception {
        screen(FactionScreen.getInstance());
        // 5 leads from the faction screen to the world map, which starts on city 3; one step right
        // selects Desert and 5 on the display enters it.
        keys('5');
        WorldMapScreen map = WorldMapScreen.getInstance();
        screen(map);
        assertEquals(Strings.cityNames.length, map.points.size());
        assertEquals(Strings.cityNames[3], ((MapPoint) map.points.elementAt(map.selectedIndex)).name);
        keys('6');
        assertEquals("Desert", ((MapPoint) map.points.elementAt(map.selectedIndex)).name);
        display().keyPressed('5');
        until("the going message", () -> message().equals(Strings.levelPrefix + "Desert..."));
        screen(CityMapScreen.getInstance());
        // Entering Desert loads city type 20, places the own player, Mira at x 180 and tune 20.
        assertEquals(20, CityMapScreen.currentCityType);
        assertTrue(GameState.entities.contains(me()));
        assertEquals(180, mira().left);
        assertEquals(20, field(Effects.getInstance(), "tune"));
    }

    @Test
    public void d_walkAndTheOtherPlayerMovesLeavesJoins() throws Exception {
        int x = me().left;
        keys('4');
        // One step left snaps to the next 16-unit cell minus 8: e.g. from x 184, 184 / 16 * 16 - 8
        // = 168.
        until("the step", () -> me().left == x / 16 * 16 - 8);
        // The server's first player is the own one; the new x must reach it too.
        Object mine = ((Vector) field(server, "players")).elementAt(0);
        until("the move at the server", () -> (Integer) field(mine, "x") == me().left);
        set(bot, "x", 200);
        until("Mira's move", () -> mira().left == 200);
        // botClock 29 makes Mira leave and 33 brings her back.
        botClock(29);
        until("Mira leaving", () -> mira() == null);
        botClock(33);
        until("Mira joining", () -> mira() != null);
    }

    @Test
    public void e_chatToBubbleAndHistory() throws Exception {
        cityMenu("Chat");
        ScreenStack chat = ScreenStack.getInstance();
        screen(chat);
        keys('5');
        type("hi all");
        String line = me().name + ": hi all";
        // The area line returns as "name: text" in the history and as the first line of the own
        // speech bubble.
        until("the line back", () -> chat.history.contains(line) && me().bubble.lines[0].equals("hi all"));
        int n = chat.history.size();
        keys('5');
        // A blank line must add nothing to the history within 20 frames.
        type("  ");
        frames(20);
        assertEquals(n, chat.history.size());
        keys(RIGHT);
        screen(CityMapScreen.getInstance());
    }

    @Test
    public void f_actionsAndPoses() throws Exception {
        // Sit, Wave and Stand change action and pose at once, checked straight after each choice.
        cityMenu(Strings.actions);
        menu("Sit");
        assertEquals(1, me().action);
        cityMenu(Strings.actions);
        menu("Wave");
        assertEquals(1, me().pose);
        cityMenu(Strings.actions);
        menu("Stand");
        assertEquals(0, me().action);
        // botClock 2 and 10 make Mira sit and wave.
        botClock(2);
        until("Mira's action", () -> mira().action == 1);
        botClock(10);
        until("Mira's pose", () -> mira().pose == 1);
        standUp();
    }

    static void walkToMira() {
        // Up to 8 steps right, 6 frames apart, until Mira is focused.
        for (int i = 0; i < 8 && GameState.focused != mira(); ++i) {
            keys('6');
            frames(6);
        }
    }

    @Test
    public void g_anotherPlayer() throws Exception {
        walkToMira();
        CityMapScreen city = CityMapScreen.getInstance();
        // When the middle soft key is the focus command, the selected city must be Mira.
        assertSame(mira(), city.middleCommand == GameState.focusCommand ? CityMapScreen.selectedCity : null);
        keys('5');
        DialogScreen d = DialogScreen.getInstance();
        screen(d);
        assertTrue(((Vector) field(d, "header")).elementAt(1) instanceof StatsRow);
        keys(RIGHT);
        screen(city);
        // botClock 19 sends Mira's request, which brings up the chat screen; LEFT accepts it and
        // both players take action 12.
        botClock(19);
        screen(ScreenStack.getInstance());
        keys(LEFT);
        until("the accepted request", () -> mira().action == 12 && me().action == 12);
        // Step 119 queues a second request; RIGHT declines it, its message is dismissed and RIGHT
        // leaves chat.
        botClock(119);
        until("the second request", () -> ScreenStack.getInstance().leftCommand != null);
        keys(RIGHT);
        says("You declined the request.");
        botClock(4);
        keys(RIGHT);
        screen(city);
        until("the end of the dance", () -> me().action == 0 && mira().action == 0);
        cityMenu("Challenge");
        until("the challenge", () -> ((Vector) field(city, "messageQueue")).contains(me().name + " challenged Mira"));
        cityMenu("Group");
        menu(Strings.orderLabel);
        says("Your order has been placed.");
        // Placing an order leaves no dialog open.
        assertNull(Game.dialog);
        cityMenu("Group");
        menu(Strings.groupLabel);
        says("You joined group -1.");
        cityMenu("Invite");
        says(Strings.confirmPrefix + "Mira. " + Strings.confirmSuffix);
        // Inviting Mira moves the game to state 11 with Mira standing, and the guide is dismissed.
        until("state 11", () -> GameMidlet.state == 11 && mira() != null && mira().action == 0);
        guide();
        botClock(4);
        walkToMira();
        cityMenu("Gift");
        screen(d);
        int gold = me().money[0];
        keys('5');
        keys('5');
        // Confirming the gift costs 90 gold and sets Mira's action to 8.
        until("the gift", () -> me().money[0] == gold - 90 && mira().action == 8);
        keys(RIGHT);
        screen(city);
    }

    static Vector rows() {
        // The rows of the dialog's selected tab.
        return DialogScreen.getInstance().tabs[DialogScreen.selectedTab];
    }

    static boolean wears(int item) {
        return ItemDatabase.findSlot(me().items, item) != null;
    }

    /**
     * Opens the city menu's Menu entry and moves n tabs right in the action bar before choosing.
     */
    static void tab(int n) throws Exception {
        cityMenu("Menu");
        screen(ActionBar.getInstance());
        for (int i = 0; i < n; ++i) {
            keys('6');
        }
        keys('5');
    }

    @Test
    public void h_bagAndEquipment() throws Exception {
        // Steps left until nothing is focused; 5 there must open no dialog and stay on the city
        // map.
        while (GameState.focused != null) {
            keys('4');
            frames(6);
        }
        keys('5');
        frames(10);
        assertTrue(Game.dialog == null && Game.currentScreen == CityMapScreen.getInstance());
        tab(0);
        screen(DialogScreen.getInstance());
        // The bag shows two rows; 5 on the first puts on item 3, taking item 1 off.
        until("the bag", () -> rows().size() == 2);
        assertNull(Game.dialog);
        keys('5');
        until("the cap worn", () -> wears(3) && !wears(1) && rows().size() == 2);
        keys('6');
        // The first row of the next tab holds a worn slot; 5 takes it off.
        ItemSlot worn = (ItemSlot) field(rows().elementAt(0), "slot");
        keys('5');
        until("it off", () -> !wears(worn.itemId) && GameMidlet.bagItems != null);
        keys('4');
        int n = GameMidlet.bagItems.size();
        Object first = field(rows().elementAt(0), "slot");
        // LEFT and 5 on the bag discard its first row, which leaves one row fewer with a different
        // slot first.
        keys(LEFT, '5');
        until("the bag without it", () -> rows().size() == n - 1 && field(rows().elementAt(0), "slot") != first);
        keys(RIGHT);
        screen(CityMapScreen.getInstance());
    }

    /**
     * Moves down to row, opens it, steps down option times in the choice that follows, confirms,
     * and returns the answer after dismissing it.
     */
    static String buy(int row, int option) throws Exception {
        while (DialogScreen.getInstance().selectedIndex < row) {
            keys('8');
        }
        keys('5');
        for (int k = 0; k < option; ++k) {
            keys('8');
        }
        keys('5');
        until("the answer", () -> message().length() > 0);
        String m = message();
        keys('5');
        return m;
    }

    @Test
    public void i_buyingFromTheCatalogue() throws Exception {
        Item[] table = ItemDatabase.items;
        // an empty slot of the item table is passed over
        ItemDatabase.items = java.util.Arrays.copyOf(table, table.length + 1);
        tab(2);
        screen(ActionBar.getInstance());
        keys('5');
        menu(Strings.slotTab10);
        screen(DialogScreen.getInstance());
        // Slot tab 10 lists three rows: row 2 costs 8 gems and is worn once bought, row 0 of the
        // next tab costs 60 gold, and after a second 8-gem buy a third is refused, so gems fall by
        // 16 in all.
        assertEquals(3, rows().size());
        int gems = me().money[1];
        assertEquals("Bought for 8 gems.", buy(2, 0));
        assertEquals(gems - 8, me().money[1]);
        assertTrue(wears(12));
        keys('6');
        int gold = me().money[0];
        assertEquals("Bought for 60 gold.", buy(0, 0));
        assertEquals(gold - 60, me().money[0]);
        keys('4');
        assertEquals("Bought for 8 gems.", buy(2, 0));
        assertEquals("You don't have enough gems for this.", buy(2, 0));
        assertEquals(gems - 16, me().money[1]);
        keys(RIGHT);
        screen(CityMapScreen.getInstance());
        ItemDatabase.items = table;
    }

    @Test
    public void j_serverLists() throws Exception {
        cityMenu("Market");
        screen(DialogScreen.getInstance());
        // The market lists 10 rows; 5 opens the price box, and two RIGHT presses close it and the
        // list.
        assertEquals(10, rows().size());
        keys('5');
        until("the price box", () -> message().equals(Strings.buy));
        keys(RIGHT, RIGHT);
        screen(CityMapScreen.getInstance());
        cityMenu("Tasks");
        // Tasks shows an option list; 5 chooses its first option, Rest.
        until("the options", () -> message().equals("What now?"));
        keys('5');
        says("You chose Rest.");
        cityMenu("Rewards");
        screen(DialogScreen.getInstance());
        // Rewards lists three rows; the first claim adds 100 gold and a second claim of the same
        // row is refused.
        assertEquals(3, rows().size());
        int gold = me().money[0];
        keys('5');
        says(Strings.claimConfirm);
        until("the reward", () -> me().money[0] == gold + 100);
        keys('5');
        says(Strings.claimConfirm);
        says("You have claimed this reward already.");
        keys(RIGHT);
        cityMenu("Routes");
        // Routes opens a menu whose North gate entry is answered with a message.
        menu("North gate");
        says("On the way to the North gate.");
    }

    /**
     * The first ground item entity, or null.
     */
    static TradeRoute ground() {
        for (int i = 0; i < GameState.entities.size(); ++i) {
            if (GameState.entities.elementAt(i) instanceof TradeRoute) {
                return (TradeRoute) GameState.entities.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void k_mapExtras() throws Exception {
        set(server, "groundAmount", 1);
        botClock(1);
        until("none on the ground", () -> (Integer) field(server, "groundAmount") == 0 && ground() == null);
        botClock(6);
        until("five on the ground", () -> ground().amount == 5);
        botClock(11);
        until("four on the ground", () -> ground().amount == 4);
        // Mira carries two buffs, badge 3 and pet level 3, and one listener is registered.
        assertEquals(2, mira().buffs.size());
        assertEquals(3, mira().badge);
        assertEquals(3, mira().petLevel);
        assertEquals(1, GameState.listeners.size());
        cityMenu("Map");
        // The map shows the legend, loads a 20-wide map whose first point is the Fountain, then
        // every hint in order, then the guide.
        says(Strings.legendText);
        until("the map data", () -> GameState.pointsOfInterest != null && GameState.mapWidth == 20);
        assertEquals("Fountain", ((MapPoint) GameState.pointsOfInterest.elementAt(0)).name);
        for (int i = 0; i < Strings.mapHints.length; ++i) {
            says(Strings.mapHints[i]);
        }
        guide();
    }

    @Test
    public void l_setupFormErrors() throws Exception {
        cityMenu("Account");
        screen(SetupForm.getInstance());
        // Each LEFT submits; the form is sent and closed only when validateNames passes, so each
        // of the first three tries shows an error and the form stays.
        keys('8', '5');
        type("pw");
        keys('8', '5');
        type("pw");
        keys(LEFT);
        says(Strings.setupErrors[0]);
        keys('5');
        type("px");
        keys(LEFT);
        says(Strings.setupErrors[3]);
        keys('8', '5');
        type("pw");
        keys(LEFT);
        says(Strings.setupErrors[4]);
        keys('5');
        type("ann");
        keys('2', '5');
        type("pw");
        keys(LEFT);
        // The last entries pass, and the form closes back to the city map.
        says("Your settings are saved.");
        screen(CityMapScreen.getInstance());
    }

    @Test
    public void m_leavingAndTheExitConfirm() throws Exception {
        // LEFT leaves the city for the world map; RIGHT there asks to exit, and confirming returns
        // to the tile menu with player id 0 and no entities.
        keys(LEFT);
        screen(WorldMapScreen.getInstance());
        keys(RIGHT);
        says(Strings.exitPrompt);
        screen(TileMenu.getInstance());
        assertEquals(0, me().id);
        assertEquals(0, GameState.entities.size());
    }
}

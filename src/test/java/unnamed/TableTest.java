/*
 * Plays both table games of a running game by key presses, taps and injected packets, and checks
 * the screens, rows and fields that result. The tests share one session and run in name order.
 * Each starts on the screen the one before it left: c and f start from the tile menu, d and e
 * continue the land table that c joined, and g continues the war table that f joined.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import main.Game;
import main.GameMidlet;

// The table games as a player reaches them (tile menu, table list, a round of each game), then the byte layouts
// the two handlers read, given to them as packets of the joined table.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableTest {
    /**
     * Runs once for the class, and waits for a player id above zero so that every test begins
     * logged in.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        start(serve());
        stillBot();
        until("the player", () -> GameMidlet.player.id > 0);
    }

    static InventoryGridScreen grid() {
        return InventoryGridScreen.getInstance();
    }

    static Vector items() throws Exception {
        return (Vector) field(grid(), "items");
    }

    /**
     * String.valueOf turns a null entry into "null" rather than throwing, so rows that are not yet
     * filled can still be compared.
     */
    static String row(int i) {
        return String.valueOf(SelectionState.getInstance().entries.elementAt(i));
    }

    static void rowIs(int i, String text) {
        until(text, () -> row(i).equals(text));
    }

    /**
     * Tile 0 is chosen with '4' and tile 1 with '6', then '5' opens it. The wait also requires the
     * network handler to be of the given class, so packets fed later reach that game's handler.
     */
    static void tiles(int tile, Class handler) {
        keys(tile == 0 ? '4' : '6', '5');
        until("the tables", () -> Game.currentScreen == grid() && handler.isInstance(NetworkManager.instance.handler));
    }

    /**
     * n is the zero-based menu entry, so menu(RIGHT, 2) steps down twice and picks the third
     * entry.
     */
    static void menu(int key, int n) {
        keys(key);
        for (int i = 0; i < n; ++i) {
            keys('8');
        }
        keys('5');
    }

    /**
     * Bytes are given as ints so that chars and negatives read plainly. The cast keeps the low
     * eight bits, so 'x' becomes 120 and -1 becomes 0xFF.
     */
    static void feed(int type, int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; ++i) {
            b[i] = (byte) bytes[i];
        }
        NetClient.incoming.addElement(new Packet((byte) type, b));
        // The packet is only queued, and the three frames give the game time to read it before the
        // caller checks.
        frames(3);
    }

    @Test
    public void a_tilesToTheTablesOfBothGames() throws Exception {
        tiles(0, PacketHandler.class);
        assertEquals(22, items().size());
        keys(LEFT);
        until("the tiles", () -> Game.currentScreen == TileMenu.getInstance());
        tiles(1, MessageDispatcher.class);
        assertEquals(1, CityMapScreen.pendingMode);
        assertEquals(1, grid().itemKind);
    }

    @Test
    public void b_tableListScrollLockedMenuBack() throws Exception {
        // Five presses of '8' move the selection from 0 to 20, four per press, which is far enough
        // for the list to scroll. The four presses of '2' bring it back to 4.
        keys('8', '8', '8', '8', '8');
        assertEquals(20, grid().selectedIndex);
        assertTrue(ScrollController.scrollY > 0);
        keys('2', '2', '2', '2');
        // a drag past the grid's side eases back, so the tap selects the cell it falls on
        display().pointerPressed(150, 90);
        frames(2);
        display().pointerDragged(70, 90);
        frames(2);
        display().pointerReleased(70, 90);
        frames(15);
        tap(31, 90);
        assertEquals(4, grid().selectedIndex);
        keys('5');
        type("xyz");
        until("the refusal", () -> message().equals("Wrong password."));
        keys('5');
        // The second entry marks tables and the first removes the marks. The third creates a table
        // from seat count 3 and password "pw", which appears as a 23rd, locked entry.
        menu(RIGHT, 1);
        until("marked tables", () -> ((InventoryItem) items().elementAt(0)).selected);
        menu(RIGHT, 0);
        until("no marks", () -> !((InventoryItem) items().elementAt(0)).selected);
        menu(RIGHT, 2);
        type("3");
        type("pw");
        until("the new table", () -> items().size() == 23 && ((InventoryItem) items().lastElement()).locked);
        menu(RIGHT, 3);
        assertTrue(Game.popupMenu.visible);
        keys(RIGHT);
        menu(RIGHT, 4);
        until("the list again", () -> Game.currentScreen == grid() && Game.depth == 0);
        keys(LEFT);
        until("the tiles", () -> Game.currentScreen == TileMenu.getInstance());
    }

    @Test
    public void c_roundOfTheLandGame() throws Exception {
        tiles(0, PacketHandler.class);
        keys('5');
        until("the start parcel's info", () -> message().equals(Strings.parcelInfo + 0));
        keys('5');
        assertTrue(row(0).startsWith("> 0. kind 0"));
        // The first entry throws the dice: 4 + 4 moves the player from parcel 0 to parcel 8, and
        // row 14 then shows parcel 8's values 10 3.
        menu(LEFT, 0);
        rowIs(13, "you threw 4 4, to parcel 8");
        rowIs(14, "Parcel 8: 10 3");
        menu(LEFT, 1);
        rowIs(8, "> 8. kind 1, owner you");
        rowIs(14, "");
        rowIs(15, GameMidlet.player.name + " bought parcel 8.");
        menu(LEFT, 2);
        rowIs(8, "> 8. kind 1, owner you, castle, object 108 1,1");
        // Six presses of '2' move the selection from parcel 8 to parcel 2, one row each.
        keys('2', '2', '2', '2', '2', '2');
        menu(LEFT, 3);
        until("the info", () -> message().equals(Strings.parcelInfo + 2));
        keys('5');
        rowIs(14, "Parcel 2: 3 30 9 0 0 0 0 0 0 0 0 0 0");
    }

    @Test
    public void d_packetOfAnotherTableIsIgnored() throws Exception {
        menu(LEFT, 0);
        rowIs(13, "you threw 4 4, to parcel 3");
        rowIs(15, GameMidlet.player.name + " bought parcel 8.");
        // Table 2 under first byte 4 is not this session's, so the first fed message is dropped.
        // The second names table 1 but starts with byte 3, and is dropped too.
        assertFalse(Session.isValid((byte) 4, (byte) 2));
        feed(54, 4, 2, 0, 1, 'x');
        feed(54, 3, 1, 0, 1, 'x');
        assertEquals(GameMidlet.player.name + " bought parcel 8.", row(15));
    }

    @Test
    public void e_layoutsOfPacketHandler() throws Exception {
        // Type 50 for table 1 carries the int 5 as four big-endian bytes, then 2, then the values
        // 7 8 shown in the row. The same type with nothing after the table id clears row 14.
        feed(50, 4, 1, 0, 0, 0, 5, 2, 7, 8);
        rowIs(14, "Parcel 5: 7 8");
        feed(50, 4, 1);
        rowIs(14, "");
        feed(53, 4, 1, 0, 0, 0, 6);
        until("the info", () -> message().equals(Strings.parcelInfo + 6));
        keys('5');
        assertEquals("", row(14));
        keys(RIGHT);
        until("the tiles", () -> Game.currentScreen == TileMenu.getInstance() && Session.table == -1);
    }

    @Test
    public void f_roundOfTheWarGame() throws Exception {
        tiles(1, MessageDispatcher.class);
        keys('5');
        rowIs(0, "* City 0: seat 0, troops 3");
        keys('8', '8', '8');
        // The first attack on city 3 leaves 1 troop and a battle row, and the second leaves 0
        // troops and a flag.
        menu(LEFT, 0);
        rowIs(3, "City 3: seat 1, troops 1");
        assertEquals("Battle 1: 0 - 3, seat 1 | 6 4 1 | 5 3 | 0 2", row(9));
        menu(LEFT, 0);
        rowIs(3, "City 3: seat 1, troops 0, flag 1");
        for (int op = 1; op < 5; ++op) {
            menu(LEFT, op);
        }
        rowIs(9, "Route 0 - 3: 2/5");
        rowIs(10, "Trade 0: 120 | 5 1 2");
        rowIs(15, "Troops: 3 3 2 1 4");
        rowIs(16, "Your choice: city 3");
        assertEquals("War table 23, trading, gold 100, status 3", field(ActionMenu.getInstance(), "title"));
        // Entry 5 frees city 3. Entry 6 restores seat 1 with 3 troops and leaves nine rows, so the
        // route, trade and troop rows are gone.
        menu(LEFT, 5);
        rowIs(3, "City 3: free, troops 0");
        menu(LEFT, 6);
        rowIs(3, "City 3: seat 1, troops 3");
        assertEquals(9, SelectionState.getInstance().entries.size());
    }

    @Test
    public void g_layoutsOfMessageDispatcher() throws Exception {
        // Type 51 for table 23 carries eight ints 1 to 8, of which 5, 6 and 7 become the trades'
        // numbers. The bytes that follow split at each -1 into one list per trade, so the adjacent
        // -1 -1 leaves trade 1 empty.
        feed(51, 4, 23, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 3, 0, 0, 0, 4, 0, 0, 0, 5, 0, 0, 0, 6, 0, 0, 0, 7, 0, 0, 0, 8, 1, -1, -1, 2, 3);
        rowIs(9, "Trade 0: 5 | 1");
        assertEquals("Trade 1: 6 |", row(10));
        assertEquals("Trade 2: 7 | 2 3", row(11));
        // Type 62 for battle 2 carries 4, 5 and seat 0, then lists. Not every byte reaches the
        // row, since 5 and 3 are absent from it.
        feed(62, 4, 23, 2, 0, 0, 0, 4, 0, 0, 0, 5, 0, 0, 0, 0, 9, -2, 8, 7, 6, -1, 5, -1, 1, 2, -1, 3);
        rowIs(13, "Battle 2: 4 - 5, seat 0 | 9 | 8 7 6 | 1 2");
        keys(RIGHT);
        until("the tiles", () -> Game.currentScreen == TileMenu.getInstance());
    }

    @Test
    public void h_serverMenus() throws Exception {
        NetworkClient.getInstance().choose(3, 0, 3);
        until("the levels", () -> Game.currentScreen == ActionMenu.getInstance() && SelectionState.getInstance().entries.size() == 4);
        keys('8', '5');
        until("the level's area", () -> CityMapScreen.levelId == 1 && Game.currentScreen != ActionMenu.getInstance());
        NetworkClient.getInstance().choose(3, 0, 4);
        type("note");
        until("the answer", () -> message().equals("Used: note"));
        keys('5');
        NetworkClient.getInstance().choose(3, 0, 5);
        until("the link", () -> row(0).equals("http://127.0.0.1/"));
        assertTrue(ActionMenu.getInstance().middleCommand.action instanceof OpenUrlAction);
    }
}

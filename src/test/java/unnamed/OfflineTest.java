/*
 * Starts the game on a port where nothing listens and records the dialog that appears, then checks
 * rules that need no server: the name form, scroll limits, packet framing, and how CityMapScreen
 * applies transfers between two players. linkPlayers adds its own City entities and sets
 * GameMidlet.player itself.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Game;
import main.GameMidlet;

// The start with no server, then the rules the city rests on (the engine runs, nothing is connected).
public class OfflineTest {
    static String told;

    @BeforeClass
    public static void startWithoutServer() throws Exception {
        // freePort hands back a port it has just closed, so the connection attempt fails.
        start(freePort());
        until("a message", () -> Game.dialog != null);
        told = message();
        // Popping the message must leave TileMenu current, which the first test checks.
        Game.popScreen();
    }

    @Test
    public void startWithoutServerTellsTheConnectionIsLost() throws Exception {
        assertSame(TileMenu.getInstance(), Game.currentScreen);
        assertEquals(Strings.connectionLost, told);
    }

    static InputField[] form(String name, String password, String repeat) {
        String[] t = {name, password, repeat};
        InputField[] f = new InputField[3];
        for (int i = 0; i < 3; ++i) {
            f[i] = new InputField();
            f[i].text = t[i];
        }
        return f;
    }

    @Test
    public void validateNames() throws Exception {
        // Each case holds name, password, repeat and the expected setupErrors index. An empty name
        // gives 0, an empty password 2, a missing or different repeat 3, and a name equal to the
        // password 4. The all-empty form gives 4, not 0.
        String[][] cases = {{"", "pw", "pw", "0"}, {"ann", "", "", "2"}, {"ann", "pw", "", "3"}, {"ann", "pw", "px", "3"},
            {"pw", "pw", "pw", "4"}, {"", "", "", "4"}};
        for (int i = 0; i < cases.length; ++i) {
            String[] c = cases[i];
            assertFalse(CityMapScreen.validateNames(form(c[0], c[1], c[2])));
            assertEquals(Strings.setupErrors[Integer.parseInt(c[3])], message());
            // Each failed check opens a dialog. Popping it keeps the next case from reading an old
            // message.
            Game.popScreen();
        }
        assertTrue(CityMapScreen.validateNames(form("ann", "pw", "pw")));
        assertEquals("", message());
    }

    @Test
    public void scrollBounds() {
        ScrollController s = new ScrollController();
        // These arguments give maxScrollY 60, and select keeps scrollY within it: row 5 gives 35,
        // row 9 the maximum 60, and row 0 gives 0. The second setup gives 0.
        s.setup(0, 0, 10, 10, 10, 100, 10, 40, 10);
        assertEquals(60, s.maxScrollY);
        s.select(5);
        assertEquals(35, ScrollController.scrollY);
        s.select(9);
        assertEquals(60, ScrollController.scrollY);
        s.select(0);
        assertEquals(0, ScrollController.scrollY);
        s.setup(0, 0, 10, 10, 10, 30, 10, 40, 3);
        assertEquals(0, s.maxScrollY);
    }

    @Test
    public void packetFrames() throws Exception {
        Packet p = new Packet((byte) -27);
        p.writeInt(70000);
        p.writeUTF("hé");
        p.writeByte(-1);
        byte[] f = p.toFrame();
        // Traced: type -27, then a two-byte length of 10, then the body. It holds 70000 as 0, 1,
        // 17, 112, then writeUTF's length 3 and the UTF-8 bytes of h and é, then -1.
        assertArrayEquals(new byte[] {-27, 0, 10, 0, 1, 17, 112, 0, 3, 'h', (byte) 0xc3, (byte) 0xa9, -1}, f);
        Packet q = Packet.read(new DataInputStream(new ByteArrayInputStream(f)));
        assertEquals(-27, q.type);
        assertEquals(70000, q.reader().readInt());
        assertEquals("hé", q.reader().readUTF());
        assertEquals(-1, q.reader().readByte());
        // A zeroed frame whose length bytes encode 40000 (0x9C40). Reading back 40000 body bytes
        // shows the length is taken as unsigned above 32767.
        byte[] big = new byte[3 + 40000];
        big[1] = (byte) (40000 >> 8);
        big[2] = (byte) 40000;
        assertEquals(40000, Packet.read(new DataInputStream(new ByteArrayInputStream(big))).reader().available());
        try {
            // Declares 4 body bytes but carries only 2, so read must throw EOFException.
            Packet.read(new DataInputStream(new ByteArrayInputStream(new byte[] {5, 0, 4, 1, 2})));
            fail();
        } catch (EOFException e) {
        }
    }

    static City player(int id, String name) {
        City c = new City();
        c.id = id;
        c.name = name;
        GameState.entities.addElement(c);
        return c;
    }

    @Test
    public void linkPlayers() throws Exception {
        CityMapScreen city = CityMapScreen.getInstance();
        Vector lines = (Vector) field(city, "messageQueue");
        City a = player(1, "Ann"), b = player(2, "Bob");
        GameMidlet.player = a;
        // Code 100 from player 1 to player 2 sets a's action to -2, b's duration to 30, and both
        // needsPlacement flags.
        city.onTransfer(1, 2, 100, "", 30);
        assertEquals(-2, a.action);
        assertEquals(30, b.duration);
        assertTrue(a.needsPlacement && b.needsPlacement);
        city.onTransfer(1, 2, 0, "", 0);
        assertEquals(-2, b.action);
        a.action = b.action = 0;
        // With both actions cleared, code 0 gives b -3 and logs the challenge line; the same call
        // just above, made while a was still busy, gave b -2.
        city.onTransfer(1, 2, 0, "", 0);
        assertEquals(-3, b.action);
        assertEquals("Ann " + Strings.challenged + "Bob", lines.lastElement());
        a.action = b.action = 0;
        city.onTransfer(2, 1, 101, "", 20);
        assertEquals(12, a.action);
        assertEquals(20, a.duration);
        a.action = b.action = 0;
        city.onPromptResult(1, 2, 3, "", 410, 1);
        assertEquals(410, a.money[0]);
        assertEquals(9, a.action);
        assertEquals(8, b.action);
        assertEquals(3, b.offerId);
        assertEquals("Ann gave Red Cap to Bob", lines.lastElement());
        // A negative code shows its text as a dialog. The call to the unknown id 9 leaves a's
        // action at the 9 set by onPromptResult.
        city.onTransfer(1, 2, -1, "Not here.", 0);
        assertEquals("Not here.", message());
        city.onTransfer(1, 9, 0, "", 0);
        assertEquals(9, a.action);
    }
}

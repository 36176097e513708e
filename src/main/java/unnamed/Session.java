/*
 * Static table-game session state: the current state and table byte that each incoming packet is
 * checked against with isValid, plus a dirty flag that WorldMap's refresh uses to rebuild only
 * after a change. openTables reads a table list packet (game kind, setting id, then a
 * count-prefixed list of entries) and shows the entries in the inventory grid.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import main.Game;
import main.GameMidlet;

// every table-game packet starts with the bytes state, table
public final class Session {
    public static int state;
    public static byte table = -1;
    public static boolean dirty;

    public static boolean isValid(byte s, byte t) {
        return s == state && t == table;
    }

    public static void hideLoading() {
        Game.hideLoading();
        dirty = true;
    }

    public static void showMessage(int id, String text) {
        Game.showMessage(text + id);
    }

    public static void openTables(DataInputStream in) throws IOException {
        byte game = in.readByte();
        // Game kind 0 sets up PacketHandler, any other kind MessageDispatcher; the same byte
        // becomes the grid's item kind.
        if (game == 0) {
            PacketHandler.init();
        } else {
            MessageDispatcher.init();
        }
        GameMidlet.settings.id = in.readByte();
        Vector v = new Vector();
        // Each entry is read in order: a byte, a boolean, count, quantity and selected flag, with
        // quantity also used as its label; a count byte of zero or less gives an empty list.
        for (int n = in.readByte(); n > 0; --n) {
            InventoryItem it = new InventoryItem(in.readByte(), game, in.readBoolean());
            it.count = in.readByte();
            it.quantity = in.readByte();
            it.label = it.quantity + "";
            it.selected = in.readBoolean();
            v.addElement(it);
        }
        InventoryGridScreen screen = InventoryGridScreen.getInstance();
        screen.itemKind = game;
        InventoryGridScreen.loadAssets();
        screen.setItems(v);
        Game.popScreen();
        // The transition is prepared only when the grid is not already current after popping.
        if (Game.currentScreen != screen) {
            Game.prepareTransition();
        }
        screen.onEnter();
    }
}

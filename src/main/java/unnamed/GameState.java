/*
 * Holds the shown area as static state shared by the screens: map size, row-major tile and
 * attribute arrays, and vectors of entities, effects and objects. openMap sets the map size and
 * leaves the rest of the stream to its caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// the area on show: its tiles and what stands on it
public final class GameState {
    public static int mapId = -1;
    public static int instanceId = -1;
    public static boolean instanceActive;
    public static int tileSize = 16;
    public static short mapWidth;
    public static short mapHeight;
    public static short[] tiles;
    public static Image tileset;
    public static int backgroundColor;
    public static Vector entities = new Vector();
    public static Vector drawList = new Vector();
    public static Vector effects = new Vector();
    public static Vector objects = new Vector();
    public static short[] attributes;
    public static Vector listeners;
    public static Vector pointsOfInterest;
    public static Vector paths;
    public static Widget focused;
    public static Command focusCommand = new Command("", 2);

    public static void addPlayer(City c) {
        // A city already on the map keeps its current target; only a newly added one starts at its
        // own position. Its pet is set in both cases.
        if (!entities.contains(c)) {
            c.targetX = c.left;
            c.targetY = c.top;
            entities.addElement(c);
        }
        c.setPet(c.petId);
    }

    public static City findPlayer(int id) {
        for (int i = 0; i < entities.size(); ++i) {
            Widget w = (Widget) entities.elementAt(i);
            // State 0 marks players and state 1 marks pets, so each lookup casts only after
            // checking the state.
            if (w.state == 0 && ((City) w).id == id) {
                return (City) w;
            }
        }
        return null;
    }

    public static Pet findPet(int ownerId) {
        for (int i = 0; i < entities.size(); ++i) {
            Widget w = (Widget) entities.elementAt(i);
            if (w.state == 1 && ((Pet) w).owner.id == ownerId) {
                return (Pet) w;
            }
        }
        return null;
    }

    public static void sort(Vector v) {
        // Insertion sort by ascending depth; the strict > keeps equal depths in their existing
        // order.
        for (int i = 1; i < v.size(); ++i) {
            Widget w = (Widget) v.elementAt(i);
            int j = i;
            while (j > 0 && ((Widget) v.elementAt(j - 1)).depth > w.depth) {
                v.setElementAt(v.elementAt(j - 1), j);
                --j;
            }
            v.setElementAt(w, j);
        }
    }

    public static void setAttribute(int col, int row, byte value) {
        attributes[row * mapWidth + col] = value;
    }

    public static int tileIndexAt(int x, int y) {
        // Converts pixels to a row-major tile index: with tileSize 16 and mapWidth 20, point (40,
        // 35) is row 2, column 2, so index 42.
        return y / tileSize * mapWidth + x / tileSize;
    }

    public static void placeObject(int type, int x, int y) {
        objects.addElement(new MapObject(type, x, y, tileSize));
    }

    public static InputStream openMap(int n) throws IOException {
        InputStream in = Resources.open(Strings.basePath() + "/map" + n);
        // Width and height take one byte each, so a side is at most 255 tiles. The returned stream
        // continues right after them.
        mapWidth = (short) in.read();
        mapHeight = (short) in.read();
        return in;
    }
}

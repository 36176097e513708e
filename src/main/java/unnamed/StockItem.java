package unnamed;

import java.util.Vector;

// so many of a seed, product or item the player has
public final class StockItem {
    public short id;
    public int count;
    public String name;
    public short[] icons = new short[1];

    public static StockItem find(Vector v, int id) {
        for (int i = 0; i < v.size(); ++i) {
            StockItem s = (StockItem) v.elementAt(i);
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }
}

/*
 * Holds the farms the server listed; find scans them in order and returns the first with the id,
 * or null.
 */
package unnamed;

import java.util.Vector;

// the farms the server listed (FARMS)
public final class FarmDirectory {
    public static Vector farms = new Vector();

    public static FarmInfo find(int id) {
        for (int i = 0; i < farms.size(); ++i) {
            FarmInfo f = (FarmInfo) farms.elementAt(i);
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }
}

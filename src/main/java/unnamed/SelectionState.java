/*
 * A shared selection index and entry list. ParcelMenu.load sends selectedIndex as the parcel being
 * asked about.
 */
package unnamed;

import java.util.Vector;

public final class SelectionState {
    private static SelectionState instance;
    public int selectedIndex;
    public Vector entries = new Vector();

    public static SelectionState getInstance() {
        if (instance == null) {
            instance = new SelectionState();
        }
        return instance;
    }
}

/*
 * Shows the land game's menu and fills in parcel requests. execute lists Strings.landMenu with
 * command id 52 for the first three entries and 53 for the rest, each entry carrying its index.
 * load writes SelectionState's selected index and a zero after request(type).
 */
package unnamed;

import java.util.Vector;

import main.Game;

// the land game's menu and its requests about the selected parcel
public final class ParcelMenu extends Controller implements Action {
    private static ParcelMenu instance;

    public static ParcelMenu getInstance() {
        if (instance == null) {
            instance = new ParcelMenu();
        }
        return instance;
    }

    public final void execute() {
        Vector v = new Vector();
        for (int i = 0; i < Strings.landMenu.length; ++i) {
            v.addElement(new Command(Strings.landMenu[i], i < 3 ? 52 : 53, i));
        }
        Game.popupMenu.show(v, 0);
    }

    public final void load(byte type) {
        request(type);
        packet.writeInt(SelectionState.getInstance().selectedIndex);
        packet.writeInt(0);
    }
}

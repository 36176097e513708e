/*
 * A Controller that shows the land game as a text list in an ActionMenu: one row per parcel with
 * the player's parcel marked, then rows for the last move, the offer or parcel info and a notice.
 * Changes set Session.dirty and call refresh, which rebuilds only while the flag is set and then
 * clears it, so refreshing again without a change does nothing. reset and placeObject are static
 * and work through the single instance, which getInstance must have made first.
 */
package unnamed;

import java.util.Vector;

import main.GameMidlet;

// the land game's board: 13 parcels (rows 0-12), the last move, the offer or parcel info, the table's notice
public final class WorldMap extends Controller {
    private static WorldMap instance;
    public boolean waiting;
    private Vector parcels = new Vector();
    private int players;
    private int position;
    private String move = "";
    private String notice = "";
    private static String offer = "";

    public static WorldMap getInstance() {
        if (instance == null) {
            instance = new WorldMap();
        }
        return instance;
    }

    public final void show() {
        // waiting holds only when the current packet's type is 52; it adds " ..." to the title.
        waiting = packet.type == 52;
        super.show();
    }

    public final void loadParcel(int parcelId, byte playerCount, Vector items) {
        // The Vector is kept as given, and a new board clears the last move and selects the
        // player's parcel; refresh rebuilds only if Session.dirty is already set.
        parcels = items;
        players = playerCount;
        position = parcelId;
        move = "";
        SelectionState.getInstance().selectedIndex = parcelId;
        refresh();
    }

    public final void setMove(int playerId, byte[] dice, int parcelId) {
        // E.g. player 7 rolling 3 and 4 to parcel 9 gives "7", rolledLabel, " 3 4", toLabel, "9";
        // the own player is shown as youLabel, and only their roll moves the marker and selection.
        // No refresh follows here.
        StringBuffer b = new StringBuffer().append(playerId == GameMidlet.player.id ? Strings.youLabel : String.valueOf(playerId)).append(Strings.rolledLabel);
        for (int i = 0; i < dice.length; ++i) {
            b.append(' ').append(dice[i]);
        }
        move = b.append(Strings.toLabel).append(parcelId).toString();
        if (playerId == GameMidlet.player.id) {
            position = parcelId;
            SelectionState.getInstance().selectedIndex = parcelId;
        }
    }

    public final void setOwner(int parcelId, int ownerId, boolean castle) {
        // parcelId must index an existing parcel.
        ParcelItem p = (ParcelItem) parcels.elementAt(parcelId);
        p.owner = ownerId;
        p.castle = castle;
        changed();
    }

    public final void setParcel(int id, byte[] values) {
        StringBuffer b = new StringBuffer(Strings.parcelLabel).append(id).append(':');
        for (int i = 0; i < values.length; ++i) {
            b.append(' ').append(values[i]);
        }
        offer = b.toString();
        changed();
    }

    public static void reset() {
        offer = "";
        instance.changed();
    }

    public static void placeObject(int parcelId, byte x, int object, int y) {
        ParcelItem p = (ParcelItem) instance.parcels.elementAt(parcelId);
        p.object = object;
        p.objectX = x;
        p.objectY = y;
        instance.changed();
    }

    public final void showNotice(String msg) {
        notice = msg;
        changed();
    }

    private void changed() {
        Session.dirty = true;
        refresh();
    }

    public final void refresh() {
        if (!Session.dirty) {
            return;
        }
        Session.dirty = false;
        Vector rows = new Vector();
        for (int i = 0; i < parcels.size(); ++i) {
            // The player's parcel reads e.g. "> 4. " followed by the parcel's toString.
            rows.addElement((i == position ? "> " : "") + i + ". " + parcels.elementAt(i));
        }
        rows.addElement(move);
        rows.addElement(offer);
        rows.addElement(notice);
        ActionMenu.getInstance().open(Strings.landTitle + Session.table + ", " + players + Strings.playersLabel + (waiting ? " ..." : ""), rows, ParcelMenu.getInstance());
    }
}

/*
 * Keeps the war game's state and shows all of it as one text menu. Each update (cities, route,
 * trade, battle, flag, troops, choice, status) stores its part in units, lines or the counters,
 * then calls refresh, which rebuilds the whole ActionMenu, so every update reopens the menu. units
 * holds one Unit per city row, and lines holds eight optional text slots. execute, run as the
 * menu's action, offers the war commands.
 */
package unnamed;

import java.util.Vector;

import main.Game;

// the war game: nine cities (rows 0-8, the cursor picks the city of a menu entry), then the route, trade, battle,
// troops and choice lines
public final class GameController extends Controller implements Action {
    private static GameController instance;
    private Vector units = new Vector();
    /**
     * Slots: 0 route, 1-4 trade tables, 5 battle, 6 troops, 7 choice; a null slot is left out of
     * the menu.
     */
    private String[] lines = new String[8];
    private int seat;
    private int gold;
    private int mode;
    private int status;

    public static GameController getInstance() {
        if (instance == null) {
            instance = new GameController();
        }
        return instance;
    }

    public final void execute() {
        Vector v = new Vector();
        for (int i = 0; i < Strings.warMenu.length; ++i) {
            v.addElement(new Command(Strings.warMenu[i], 66, i));
        }
        Game.popupMenu.show(v, 0);
    }

    /**
     * Appends the values after the label and stops at the first -1: join("R", {3, 5, -1, 7}) gives
     * "R 3 5".
     */
    static String join(String label, int[] values) {
        StringBuffer b = new StringBuffer(label);
        for (int i = 0; i < values.length && values[i] != -1; ++i) {
            b.append(' ').append(values[i]);
        }
        return b.toString();
    }

    public final void applyCityList(byte seat, Vector units, int gold, int troops) {
        this.units = units;
        this.seat = seat;
        this.gold = gold;
        // Every unit gets the same troop count.
        for (int i = 0; i < units.size(); ++i) {
            ((Unit) units.elementAt(i)).troops = troops;
        }
        refresh();
    }

    public final void applyRoute(int from, int to, byte kind, byte extra) {
        lines[0] = Strings.routeLabel + from + " - " + to + (kind == -1 ? Strings.closedLabel : ": " + kind + "/" + extra);
        refresh();
    }

    public final void removeUnit(int city, int count) {
        Unit u = (Unit) units.elementAt(city);
        // Clamped at zero, so 3 troops minus 5 leaves 0.
        u.troops = Math.max(0, u.troops - count);
        refresh();
    }

    public final void applyTradeTable(int[] values, int[][] table) {
        // Reads exactly four entries of both values and table and fills slots 1 to 4.
        for (int i = 0; i < 4; ++i) {
            lines[1 + i] = join(Strings.tradeLabel + i + ": " + values[i] + " |", table[i]);
        }
        refresh();
    }

    public final void applyBattle(byte type, int attacker, int defender, int[][] grid, int[][] slots, int winner) {
        lines[5] = Strings.battleLabel + type + ": " + attacker + " - " + defender + ", " + Strings.seatLabel + winner + join(" |", slots[0]) + join(" |", slots[1]) + join(" |", grid[0]);
        refresh();
    }

    public final void setMode(byte mode) {
        this.mode = mode;
        refresh();
    }

    public final void applyFlag(boolean hasFlag, byte flag, int city, byte status) {
        ((Unit) units.elementAt(city)).flag = hasFlag ? flag : 0;
        // applyStatus does the one refresh for both changes.
        applyStatus(status);
    }

    public final void applyTroops(boolean hasTroops, int[] troops, boolean bonus, int gold) {
        this.gold = gold;
        lines[6] = hasTroops ? join(Strings.reserveLabel, troops) + (bonus ? " +" : "") : null;
        refresh();
    }

    public final void applyChoice(boolean hasChoice, byte choice) {
        lines[7] = hasChoice ? Strings.choiceLabel + choice : null;
        refresh();
    }

    public final void applyStatus(byte status) {
        this.status = status;
        refresh();
    }

    public final void clearCity(int city) {
        units.setElementAt(new Unit((byte) -1), city);
        refresh();
    }

    public final void reset() {
        units = new Vector();
        lines = new String[8];
        mode = 0;
        // Going through applyStatus also refreshes, so the menu reopens with no rows.
        applyStatus((byte) 0);
    }

    private void refresh() {
        Vector rows = new Vector();
        for (int i = 0; i < units.size(); ++i) {
            Unit u = (Unit) units.elementAt(i);
            // Rows of cities owned by the player's seat are marked with "* ".
            rows.addElement((u.owner == seat ? "* " : "") + Strings.cityLabel + i + ": " + u);
        }
        for (int i = 0; i < 8; ++i) {
            if (lines[i] != null) {
                rows.addElement(lines[i]);
            }
        }
        // mode % 3 picks the mode name, so mode 4 shows Strings.modeNames[1]; passing this makes
        // execute the menu's action.
        ActionMenu.getInstance().open(Strings.warTitle + Session.table + ", " + Strings.modeNames[mode % 3] + ", " + Strings.goldLabel + gold + ", " + Strings.statusLabel + status, rows, this);
    }
}

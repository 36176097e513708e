/*
 * A singleton screen showing titled tabs of Command rows. setTabs loads the content. layout clamps
 * the tab and row, sizes rows, scrolls the selection into view and sets the soft commands: the
 * tab's command on the left, the selected row in the middle and Back on the right. The static
 * detail methods implement a buy-quantity choice: its buttons store the quantity and then call
 * FarmScene.onButton with the saved type and kind, which can then read getQuantity and
 * isConfirmed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// full-screen tabbed list of row Commands (shop, bag, profile). Left/right: tab, up/down: row, FIRE runs the row.
// A tab without rows shows the header rows. Rows paint at (x, middle of their band of rowHeight).
public final class DialogScreen extends BaseScreen {
    public static DialogScreen instance;
    /**
     * Static, so the tab survives between openings.
     */
    public static int selectedTab;
    /**
     * One-shot flag: setTabs keeps the current tab, row and scroll when it is set and then clears
     * it.
     */
    public static boolean keepSelection;
    /**
     * One-shot flag: when set before onEnter, the tab commands are kept instead of reset.
     */
    public boolean persistent;
    public Vector[] tabs;
    public int rowHeight;
    private String[] titles;
    private Vector header;
    /**
     * Indexed by tab; tabs past the fourth get no left command.
     */
    private Command[] tabCommands = new Command[4];
    private Command backCommand = new Command(Strings.back, 1);
    /**
     * Pixel offset of the list.
     */
    private int scroll;
    /**
     * Shared by the static detail methods and onCommand; quantity 0 means no purchase chosen.
     */
    private static int detailType, detailKind, quantity;

    public static DialogScreen getInstance() {
        if (instance == null) {
            instance = new DialogScreen();
        }
        return instance;
    }

    public final void onEnter() {
        if (!persistent) {
            tabCommands = new Command[4];
        }
        // Cleared after use, so the next entry resets the tab commands unless the flag is set
        // again.
        persistent = false;
        super.onEnter();
    }

    public final void setTabs(String[] titles, Vector[] rows, Vector header) {
        this.titles = titles;
        this.tabs = rows;
        this.header = header;
        if (!keepSelection) {
            selectedTab = 0;
            selectedIndex = 0;
            scroll = 0;
        }
        keepSelection = false;
        layout();
    }

    /**
     * slot must be 0-3.
     */
    public final void setCommand(Command command, int slot) {
        tabCommands[slot] = command;
        layout();
    }

    /**
     * A null tab falls back to the header rows; if both are null, a new empty Vector is returned.
     */
    private Vector rows() {
        Vector v = tabs[selectedTab];
        if (v == null) {
            v = header;
        }
        return v == null ? new Vector() : v;
    }

    private int listTop() {
        return Metrics.fontHeight + 8;
    }

    public final void rebuild() {
        selectedIndex = 0;
        scroll = 0;
        layout();
    }

    public final void layout() {
        // With no titles, Math.min gives -1 and the max lifts it to 0; an empty row list clamps
        // the index to 0 the same way.
        selectedTab = Math.max(0, Math.min(selectedTab, titles.length - 1));
        Vector rows = rows();
        selectedIndex = Math.max(0, Math.min(selectedIndex, rows.size() - 1));
        int listH = Game.screenHeight - Game.barHeight - listTop();
        // Rows are at least 28 pixels per scale step, or two text lines plus 4 if that is taller.
        rowHeight = Math.max(28 * Metrics.scale, 2 * Metrics.fontHeight + 4);
        // Header rows stretch to fill the list: with listH 300 and three header rows, each is at
        // least 100 tall.
        if (rows == header && rows.size() > 0) {
            rowHeight = Math.max(rowHeight, listH / rows.size());
        }
        // Example: rowHeight 40, listH 200, scroll 0 and selectedIndex 6 give y = 240; 280 exceeds
        // 200, so scroll becomes 80.
        int y = selectedIndex * rowHeight;
        if (y < scroll) {
            scroll = y;
        } else if (y + rowHeight > scroll + listH) {
            scroll = y + rowHeight - listH;
        }
        // With no rows there is no middle command.
        middleCommand = rows.size() > 0 ? (Command) rows.elementAt(selectedIndex) : null;
        leftCommand = selectedTab < tabCommands.length ? tabCommands[selectedTab] : null;
        rightCommand = backCommand;
    }

    public final void onCommand(int id, int arg) {
        // Id 1 is Back. Id 2 comes from the showDetail buttons; their Back has arg 0, so onButton
        // still runs but isConfirmed is false.
        if (id == 1) {
            Game.closeOverlay();
        } else if (id == 2) {
            quantity = arg;
            FarmScene.getInstance().onButton(detailType, detailKind);
        }
    }

    public static void showDetail(String text, int type, int kind) {
        detailType = type;
        detailKind = kind;
        Vector v = new Vector();
        v.addElement(new Command(Strings.buy + " 1", 2, 1));
        v.addElement(new Command(Strings.buy + " 10", 2, 10));
        // The quantity is stored before onButton runs, so the handler sees the chosen value.
        v.addElement(new Command(Strings.back, 2, 0));
        Game.showChoice(text, v);
    }

    public static void closeDetail() {
        // Makes isConfirmed false until the next choice.
        quantity = 0;
    }

    public static int getQuantity() {
        return quantity;
    }

    public static boolean isConfirmed() {
        return quantity > 0;
    }

    public final void tick() {
        // Left and right change the tab and reset the row through rebuild. Up and down only step
        // the index, and layout at the end clamps it. One key is handled per tick.
        if (Game.isKeyPressed(4) && selectedTab > 0) {
            --selectedTab;
            rebuild();
        } else if (Game.isKeyPressed(6) && selectedTab < titles.length - 1) {
            ++selectedTab;
            rebuild();
        } else if (Game.isKeyPressed(2)) {
            --selectedIndex;
        } else if (Game.isKeyPressed(8)) {
            ++selectedIndex;
        }
        int top = listTop();
        if (Game.pointerPressed && Game.isPointerIn(0, 0, Game.screenWidth, top)) {
            Game.pointerPressed = false;
            // Tabs split the width evenly: on a 240-pixel screen with three tabs, x = 170 gives
            // 170 * 3 / 240 = 2.
            selectedTab = Game.pointerX * titles.length / Game.screenWidth;
            rebuild();
        } else if (Game.pointerPressed && Game.isPointerIn(0, top, Game.screenWidth, Game.screenHeight - Game.barHeight - top)) {
            // Scroll is added so the index matches the list, not the screen. A tap is consumed
            // only when it hits a row: the first tap selects it and a second tap on the same row
            // runs it.
            int i = (Game.pointerY - top + scroll) / rowHeight;
            if (i < rows().size()) {
                Game.pointerPressed = false;
                if (i == selectedIndex) {
                    ((Command) rows().elementAt(i)).execute();
                } else {
                    selectedIndex = i;
                }
            }
        }
        // Runs every tick, so key moves are clamped and scrolled into view before painting.
        layout();
    }

    public final void paint(Graphics g) {
        Game.resetClip(g);
        Game.background.fill(g);
        int top = listTop();
        int w = Game.screenWidth;
        // Integer division, so any leftover pixels stay at the right of the tab bar.
        int tw = w / titles.length;
        g.setColor(0x102030);
        g.fillRect(0, 0, w, top);
        for (int i = 0; i < titles.length; ++i) {
            if (i == selectedTab) {
                g.setColor(0x3a6090);
                g.fillRect(i * tw, 0, tw, top);
            }
            Game.font.drawString(g, titles[i], i * tw + tw / 2, 4, 2);
        }
        Vector rows = rows();
        // Clipped to the list area so scrolled rows cannot cover the tabs or the bar; the clip is
        // reset before the soft keys are drawn.
        g.setClip(0, top, w, Game.screenHeight - Game.barHeight - top);
        for (int i = 0; i < rows.size(); ++i) {
            // y is the row top, and each row paints at the middle of its band.
            int y = top + i * rowHeight - scroll;
            if (i == selectedIndex) {
                g.setColor(0x3a6090);
                g.fillRect(0, y, w, rowHeight);
            }
            g.setColor(0x102030);
            g.drawLine(0, y + rowHeight - 1, w, y + rowHeight - 1);
            ((Command) rows.elementAt(i)).paint(g, 4 * Metrics.scale, y + rowHeight / 2);
        }
        Game.resetClip(g);
        super.paint(g);
    }
}

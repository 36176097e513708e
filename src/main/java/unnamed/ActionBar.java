/*
 * Shows a grid of icon cells along the bottom of the screen, with the screen below drawn behind
 * it, using one shared instance. showMenu stores the commands and, if the bar is not already open,
 * remembers the current screen and enters. tick moves the selection with the keys or a tap.
 * Picking the cell that is already selected, or pressing the middle command, closes the bar
 * through Game.closeOverlay and then runs the chosen command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// icon menu over the bottom of the screen below it; FIRE or a second tap closes it and runs the chosen command
public final class ActionBar extends BaseScreen {
    public static ActionBar instance;
    public boolean open;
    private Vector items = new Vector();
    /**
     * The screen that was current when the bar opened; it is painted underneath.
     */
    private BaseScreen below;

    public static ActionBar getInstance() {
        if (instance == null) {
            instance = new ActionBar();
        }
        return instance;
    }

    /**
     * Command ids 0 and 1 come back through onCommand: 0 runs the selected cell and 1 only closes.
     */
    public ActionBar() {
        middleCommand = new Command(Strings.select, 0);
        rightCommand = new Command(Strings.back, 1);
    }

    /**
     * The icon id is stored in the command's id, which paint uses to draw the icon.
     */
    public final Command createCommand(String label, Action action, int icon) {
        Command c = new Command(label, action);
        c.id = icon;
        return c;
    }

    public final void openTab(int code) {
        new TabAction(CityMapScreen.getInstance(), code - 7).execute();
    }

    /**
     * A second call while the bar is open replaces the items but keeps the first recorded screen
     * below.
     */
    public final void showMenu(Vector commands) {
        items = commands;
        selectedIndex = 0;
        if (!open) {
            open = true;
            below = Game.currentScreen;
            onEnter();
        }
    }

    /**
     * Does nothing when the bar is not open; the instance must already exist.
     */
    public static void close() {
        if (instance.open) {
            instance.open = false;
            Game.closeOverlay();
        }
    }

    /**
     * The selected command is read before close changes the current screen, and it runs only for
     * id 0.
     */
    public final void onCommand(int id, int arg) {
        Command c = (Command) items.elementAt(selectedIndex);
        close();
        if (id == 0) {
            c.execute();
        }
    }

    /**
     * One column per 48 * scale pixels, never fewer than one; a width of 240 gives 5.
     */
    private int columns() {
        return Math.max(1, Game.screenWidth / (48 * Metrics.scale));
    }

    private int cellHeight() {
        return 24 * Metrics.scale + Metrics.fontHeight;
    }

    /**
     * Rows are rounded up, and the grid sits directly on the soft-key bar. With 7 items, 5
     * columns, 320 height, bar 24 and cell 40, there are 2 rows and top is 216.
     */
    private int top() {
        return Game.screenHeight - Game.barHeight - (items.size() + columns() - 1) / columns() * cellHeight();
    }

    /**
     * Left and right wrap around the list; up and down move only while the target stays inside it.
     */
    public final void tick() {
        int cols = columns();
        int n = items.size();
        if (Game.isKeyPressed(4)) {
            selectedIndex = (selectedIndex + n - 1) % n;
        } else if (Game.isKeyPressed(6)) {
            selectedIndex = (selectedIndex + 1) % n;
        } else if (Game.isKeyPressed(2) && selectedIndex >= cols) {
            selectedIndex -= cols;
        } else if (Game.isKeyPressed(8) && selectedIndex + cols < n) {
            selectedIndex += cols;
        }
        int top = top();
        int cw = Game.screenWidth / cols;
        if (Game.pointerPressed && Game.isPointerIn(0, top, Game.screenWidth, Game.screenHeight - Game.barHeight - top)) {
            Game.pointerPressed = false;
            // A tap at (130, 260) with top 216, cell 40 and column width 48 gives row 1, column 2,
            // so index 7. The i < n check skips the empty part of a partial last row.
            int i = (Game.pointerY - top) / cellHeight() * cols + Game.pointerX / cw;
            if (i == selectedIndex) {
                onCommand(0, 0);
            } else if (i < n) {
                selectedIndex = i;
            }
        }
    }

    public final void paint(Graphics g) {
        if (below != null) {
            below.paint(g);
        }
        Game.resetClip(g);
        int cols = columns();
        int cw = Game.screenWidth / cols;
        int ch = cellHeight();
        int top = top();
        g.setColor(0x102030);
        g.fillRect(0, top, Game.screenWidth, Game.screenHeight - top);
        for (int i = 0; i < items.size(); ++i) {
            Command c = (Command) items.elementAt(i);
            int x = i % cols * cw;
            int y = top + i / cols * ch;
            if (i == selectedIndex) {
                g.setColor(0x3a6090);
                g.fillRect(x + 1, y + 1, cw - 2, ch - 2);
            }
            // A command that has an action and a positive id shows an item icon; any other command
            // draws itself.
            if (c.action != null && c.id > 0) {
                ItemDatabase.drawIcon(g, c.id, x + cw / 2, y + 12 * Metrics.scale, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                c.paint(g, x + cw / 2, y + 12 * Metrics.scale);
            }
            if (c.label != null) {
                Game.smallFont.drawString(g, c.label, x + cw / 2, y + 24 * Metrics.scale, 2);
            }
        }
        super.paint(g);
    }
}

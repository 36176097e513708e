/*
 * A popup list of Commands that lays itself out from the labels when shown, is driven each frame
 * by tick for keys and taps, and draws the visible window of rows in paint. showWithIcons fixes
 * the geometry (row height, width, row count, position) that tick, paint and the pointer test all
 * share, so it must run before either of them. A chosen row closes the menu and either runs the
 * Command's action or hands its id and arg to the current screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// options menu: a list of Commands; a chosen item runs its Action or goes to currentScreen.onMenuAction(id,arg)
public final class PopupMenu {
    public boolean visible;
    public boolean focused;
    private Vector items;
    private short[] icons;
    private int selected;
    private int top;
    private int x;
    private int y;
    private int w;
    private int rowH;
    private int rows;
    private int minRow;

    public void show(Vector items, int mode) {
        showWithIcons(items, mode, null);
    }

    /**
     * cellH works as a minimum row height and extra width for this call only; minRow is set back
     * to 0 afterwards so later shows are not affected.
     */
    public void show(Vector items, int mode, int cellW, int cellH) {
        minRow = cellH;
        showWithIcons(items, mode, null);
        minRow = 0;
    }

    public void showTabs(Vector items, int sel) {
        show(items, 0);
        // Set after show, because show resets the selection to 0.
        selected = sel;
    }

    public void showWithIcons(Vector items, int mode, short[] icons) {
        this.items = items;
        this.icons = icons;
        selected = 0;
        top = 0;
        int iconW = icons == null ? 0 : 20 * Metrics.scale;
        // Row height is the taller of font and icon plus 6 px, but never below minRow; e.g. a 14
        // px font, no icons and minRow 0 give 20.
        rowH = Math.max(Math.max(Game.font.font.getHeight(), iconW) + 6, minRow);
        w = 0;
        for (int i = 0; i < items.size(); ++i) {
            // Width is the widest label plus icon room, a 12 px margin and minRow, then capped at
            // screen width minus 8.
            w = Math.max(w, Game.font.stringWidth(((Command) items.elementAt(i)).label) + iconW + 12 + minRow);
        }
        w = Math.min(w, Game.screenWidth - 8);
        int space = Game.screenHeight - Game.barHeight - 8;
        // Only the rows that fit above the soft-key bar are shown; the rest are reached by moving
        // top.
        rows = Math.min(items.size(), space / rowH);
        // Mode 0 anchors the box bottom-left, just above the bar; any other mode centres it in the
        // space above the bar.
        x = mode == 0 ? 4 : (Game.screenWidth - w) / 2;
        y = mode == 0 ? Game.screenHeight - Game.barHeight - 4 - rows * rowH : (space - rows * rowH) / 2 + 4;
        visible = true;
        focused = true;
    }

    public void tick() {
        int n = items.size();
        if (Game.isKeyPressed(2)) {
            // Adding n before subtracting keeps the value non-negative, so up from row 0 wraps to
            // the last row.
            selected = (selected + n - 1) % n;
        } else if (Game.isKeyPressed(8)) {
            selected = (selected + 1) % n;
        } else if (Game.isKeyPressed(5)) {
            choose();
        } else if (Game.pointerReleased) {
            Game.pointerReleased = false;
            if (Game.isPointerIn(x, y, w, rows * rowH)) {
                // The tapped row comes from the pointer's offset in the box plus the scroll offset
                // top; a tap outside only hides the menu.
                selected = top + (Game.pointerY - y) / rowH;
                choose();
            } else {
                visible = false;
            }
        }
        // Keeps the selection inside the visible window after any move, scrolling by the least
        // amount needed.
        if (selected < top) {
            top = selected;
        } else if (selected >= top + rows) {
            top = selected - rows + 1;
        }
    }

    public void softKey(int key) {
        // Soft key 2 dismisses without choosing; any other soft key chooses the selected row.
        if (key == 2) {
            visible = false;
        } else {
            choose();
        }
    }

    private void choose() {
        // The menu is hidden and unfocused before the command runs, so a command that shows a menu
        // again keeps it visible.
        visible = false;
        focused = false;
        Command c = (Command) items.elementAt(selected);
        if (c.action != null) {
            c.execute();
        } else {
            Game.currentScreen.onMenuAction(c.id, c.arg);
        }
    }

    public void paint(Graphics g) {
        int iconW = icons == null ? 0 : 20 * Metrics.scale;
        g.setColor(0x1a2838);
        g.fillRect(x, y, w, rows * rowH);
        g.setColor(0xd0b060);
        g.drawRect(x - 1, y - 1, w + 1, rows * rowH + 1);
        for (int r = 0; r < rows; ++r) {
            int i = top + r;
            int ry = y + r * rowH;
            if (i == selected) {
                g.setColor(0x806020);
                g.fillRect(x, ry, w, rowH);
            }
            if (icons != null && i < icons.length) {
                ItemDatabase.drawIcon(g, icons[i], x + 4 + iconW / 2, ry + rowH / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // Each Command paints clipped to its own row, so a long label cannot spill into its
            // neighbours; resetClip then restores the full clip.
            g.setClip(x, ry, w, rowH);
            ((Command) items.elementAt(i)).paint(g, x + 6 + iconW, ry + rowH / 2);
            Game.resetClip(g);
        }
    }
}

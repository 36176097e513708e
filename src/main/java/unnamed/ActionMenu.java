/*
 * Shows a titled list of rows kept in the shared SelectionState, with one shared instance. open
 * installs the rows, keeps the old selection only if it is still in range, sets the commands and
 * enters. showServerMenu builds rows by kind: kind 0 makes a numbered level list, kind 1 opens a
 * text prompt at once, and any other kind adds the text as a row whose middle command opens it as
 * a link. onCommand closes through Game.closeOverlay, except for id 2, which opens the text box.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// rows (SelectionState) under a title: the table games' boards and the server's menus (levels, text prompt, link)
public final class ActionMenu extends BaseScreen {
    private static ActionMenu instance;
    private String title;
    /**
     * Set only by kind 1 of showServerMenu; onCommand runs it for id 3.
     */
    private Action prompt;

    public static ActionMenu getInstance() {
        if (instance == null) {
            instance = new ActionMenu();
        }
        return instance;
    }

    public final void open(String title, Vector rows, Action menu) {
        this.title = title;
        SelectionState s = SelectionState.getInstance();
        s.entries = rows;
        // A selection that no longer fits the new rows goes back to the first row.
        if (s.selectedIndex >= rows.size()) {
            s.selectedIndex = 0;
        }
        // Without a menu action there is no left command, and then backing out skips the table
        // reset in onCommand.
        leftCommand = menu == null ? null : new Command(Strings.menuLabel, menu);
        middleCommand = null;
        rightCommand = new Command(Strings.back, 1);
        onEnter();
    }

    public final void showServerMenu(byte kind, String title, int a, byte b, String text) {
        Vector rows = new Vector();
        // The loop runs only for kind 0; it adds a rows, each with id 0 to a - 1.
        for (int i = 0; kind == 0 && i < a; ++i) {
            LevelEntry entry = new LevelEntry();
            entry.id = (byte) i;
            rows.addElement(entry);
        }
        if (kind == 2) {
            rows.addElement(text);
        }
        // Reset before open so that a server menu always starts on its first row.
        SelectionState.getInstance().selectedIndex = 0;
        open(title, rows, null);
        if (kind == 0) {
            middleCommand = new Command(Strings.select, new SelectSlotAction(this, b));
        } else if (kind == 1) {
            prompt = new ItemUseAction(this, a, b);
            middleCommand = new Command(Strings.writeLabel, 2);
            // For kind 1 the text box opens straight away, without waiting for the user to press
            // the middle command.
            onCommand(2, 0);
        } else {
            middleCommand = new Command(Strings.openLabel, new OpenUrlAction(this, title, text));
        }
    }

    /**
     * Id 2 returns without closing, so the menu stays under the text box.
     */
    public final void onCommand(int id, int arg) {
        if (id == 2) {
            Game.textBox.showTextBox(title, 3, 0);
            return;
        }
        if (id == 3) {
            prompt.execute();
        } else if (leftCommand != null) {
            Session.table = -1;
            ItemService.getInstance().cancelSelection();
        }
        Game.closeOverlay();
    }

    /**
     * Sends a request with the command id, the selected row and arg, and then shows the current
     * controller.
     */
    public final void onMenuAction(int id, int arg) {
        Controller c = Navigator.current();
        c.request((byte) id);
        c.packet.writeInt(SelectionState.getInstance().selectedIndex);
        c.packet.writeInt(arg);
        c.show();
    }

    private int rowHeight() {
        return Game.smallFont.font.getHeight() + 2;
    }

    /**
     * Keeps the selection on the last visible row. With a height of 320, a bar of 24 and rows of
     * 18, 15 rows fit, so selection 20 starts the list at row 6.
     */
    private int first() {
        int rows = (Game.screenHeight - Game.barHeight) / rowHeight() - 1;
        return Math.max(0, SelectionState.getInstance().selectedIndex - rows + 1);
    }

    public final void tick() {
        SelectionState s = SelectionState.getInstance();
        int i = s.selectedIndex;
        if (Game.isKeyPressed(2)) {
            --i;
        } else if (Game.isKeyPressed(8)) {
            ++i;
        } else if (Game.pointerPressed && Game.pointerY < Game.screenHeight - Game.barHeight) {
            Game.pointerPressed = false;
            // Row 0 holds the title, hence the - 1. Tapping the row that is already selected runs
            // the middle command.
            i = first() + Game.pointerY / rowHeight() - 1;
            if (i == s.selectedIndex && middleCommand != null) {
                middleCommand.execute();
            }
        }
        // A move past either end is ignored, so the selection does not wrap.
        if (i >= 0 && i < s.entries.size()) {
            s.selectedIndex = i;
        }
    }

    public final void paint(Graphics g) {
        Game.resetClip(g);
        Game.background.fill(g);
        int h = rowHeight();
        Game.smallFont.drawString(g, title, Game.centerX, 1, 2);
        SelectionState s = SelectionState.getInstance();
        // Drawing starts one row down, below the title, and stops at the soft-key bar.
        for (int i = first(), y = h; i < s.entries.size() && y < Game.screenHeight - Game.barHeight; ++i, y += h) {
            Object o = s.entries.elementAt(i);
            if (i == s.selectedIndex) {
                g.setColor(0x3a6090);
                g.fillRect(0, y, Game.screenWidth, h);
            }
            Game.smallFont.drawString(g, o instanceof LevelEntry ? Strings.levelLabel + (((LevelEntry) o).id + 1) : o.toString(), 4, y + 1, 0);
        }
        super.paint(g);
    }
}

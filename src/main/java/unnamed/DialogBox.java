/*
 * The constructor word-wraps the text into lines that fit the box, and add appends buttons. After
 * each change, layout recomputes the height and centres the box vertically above the soft-key bar.
 * tick moves the selection with keys 2 and 8 (wrapping), presses with 5, or presses the button
 * under a pointer release. softCommand offers the selected button on slot 0 and the last button on
 * slot 2.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// modal box with a text and buttons; a button closes the box, plays the click and runs its Action
public final class DialogBox implements Action {
    private Vector lines = new Vector();
    private Vector buttons = new Vector();
    private int selected;
    private int x;
    private int y;
    private int w;
    private int h;
    private int rowH;
    private int textH;

    public DialogBox(String text) {
        // The box leaves an 8-pixel margin on each side of the screen.
        w = Game.screenWidth - 16;
        x = 8;
        BitmapFont f = Game.font;
        StringBuffer line = new StringBuffer();
        int len = text.length();
        // The loop runs while i <= len so the final word is handled. A word goes to a new line if
        // adding it would pass w - 8; a newline or the end flushes the line. Example: "a b\nc"
        // gives "a b" and "c", while "hi\n" gives "hi" and an empty line. A word wider than the
        // box stays whole on its own line.
        for (int i = 0; i <= len; ) {
            int j = i;
            while (j < len && text.charAt(j) != ' ' && text.charAt(j) != '\n') {
                ++j;
            }
            String word = text.substring(i, j);
            if (line.length() > 0 && f.stringWidth(line + " " + word) > w - 8) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            if (j == len || text.charAt(j) == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            i = j + 1;
        }
        layout();
    }

    public void add(String label, Action action) {
        // A null action passes the box itself, whose execute closes the box.
        buttons.addElement(new Command(label, new ChainedAction(this, action == null ? this : action)));
        layout();
    }

    private void layout() {
        int fh = Game.font.font.getHeight();
        rowH = fh + 8;
        textH = lines.size() * fh + 8;
        // Example: with font height 12, two lines and two buttons, rowH = 20, textH = 32 and h =
        // 76.
        h = textH + buttons.size() * rowH + 4;
        // Centred in the space above the soft-key bar.
        y = (Game.screenHeight - Game.barHeight - h) / 2;
    }

    public void execute() {
        Game.closeLayer(this);
    }

    /**
     * The box is closed before the command runs, so anything the command opens appears with this
     * box already gone.
     */
    private void press(int i) {
        Game.closeLayer(this);
        ((Command) buttons.elementAt(i)).execute();
    }

    public void tick() {
        // With no buttons the box ignores keys and taps; only soft slot 2 can close it.
        int n = buttons.size();
        if (n == 0) {
            return;
        }
        // An else-if chain, so only one input is handled per tick. Moving up from 0 wraps to the
        // last button.
        if (Game.isKeyPressed(2)) {
            selected = (selected + n - 1) % n;
        } else if (Game.isKeyPressed(8)) {
            selected = (selected + 1) % n;
        } else if (Game.isKeyPressed(5)) {
            press(selected);
        } else if (Game.pointerReleased && Game.isPointerIn(x, y + textH, w, n * rowH)) {
            // The release is consumed. The index comes from the offset below the text: with y 100,
            // textH 32 and rowH 20, a release at 145 gives 13 / 20 = 0, the first button.
            Game.pointerReleased = false;
            press((Game.pointerY - y - textH) / rowH);
        }
    }

    public Command softCommand(int i) {
        int n = buttons.size();
        // Slot 2 gets the last button only when there are at least two, so a one-button box offers
        // it only on slot 0; every other slot returns null.
        return i == 0 && n > 0 ? (Command) buttons.elementAt(selected) : i == 2 && n > 1 ? (Command) buttons.elementAt(n - 1) : null;
    }

    public void softKey(int i) {
        Command c = softCommand(i);
        if (c != null) {
            press(buttons.indexOf(c));
        } else if (i == 2 && buttons.size() == 0) {
            execute();
        }
    }

    /**
     * The selected button is drawn in a brighter band. Labels are centred on Game.centerX, 3
     * pixels below the band top.
     */
    public void paint(Graphics g) {
        int fh = Game.font.font.getHeight();
        g.setColor(0x1a2838);
        g.fillRect(x, y, w, h);
        g.setColor(0xd0b060);
        g.drawRect(x, y, w - 1, h - 1);
        for (int i = 0; i < lines.size(); ++i) {
            Game.font.drawString(g, (String) lines.elementAt(i), Game.centerX, y + 4 + i * fh, 2);
        }
        for (int i = 0; i < buttons.size(); ++i) {
            int by = y + textH + i * rowH;
            g.setColor(i == selected ? 0x806020 : 0x2c4058);
            g.fillRect(x + 6, by, w - 12, rowH - 2);
            Game.font.drawString(g, ((Command) buttons.elementAt(i)).label, Game.centerX, by + 3, 2);
        }
    }
}

/*
 * Shows tutorial hints in a box above the bottom bar. Each guide method stores a text and sets the
 * static modal flag. update waits for FIRE (key 5) or a pointer release, then consumes that input
 * and clears modal and Game.popup. step is advanced from outside; it picks the screen hint and
 * decides whether hints stay enabled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// tutorial guide: a hint box over the screen; modal until FIRE or a tap
public final class Popup {
    public static boolean modal;
    public static int stage;
    public static int step;
    public static boolean shopShown;
    private String text;

    private void show(String s) {
        text = s;
        modal = true;
    }

    public void guideCity() {
        stage = 0;
        show(Strings.guideCity);
    }

    public void guideMap() {
        show(Strings.guideMap);
    }

    public void guideScreen(BaseScreen screen) {
        // The modulo keeps step in range, so with 4 hints step 5 shows the second one.
        show(Strings.guideSteps[step % Strings.guideSteps.length]);
    }

    public void guideDialog(DialogScreen screen) {
        shopShown = true;
        show(Strings.guideShop);
    }

    public static void advance() {
        ++step;
    }

    public void update() {
        if (Game.keys[5] || Game.pointerReleased) {
            // The key and pointer flags are cleared so the same press does not also act on the
            // screen below.
            Game.keys[5] = false;
            Game.pointerPressed = false;
            Game.pointerReleased = false;
            modal = false;
            Game.popup = null;
            // Hints stay on only while step is below the last hint's index; with 4 hints, that
            // means steps 0 to 2.
            Game.popupsEnabled = step < Strings.guideSteps.length - 1;
        }
    }

    public void paint(Graphics g) {
        int w = Game.screenWidth - 8;
        Vector lines = wrap(text, w - 8);
        int lh = Metrics.fontHeight + 2;
        int h = lines.size() * lh + 8;
        int y = Game.screenHeight - Game.barHeight - h - 4;
        g.setColor(0x1a2838);
        g.fillRect(4, y, w, h);
        g.setColor(0xd0b060);
        g.drawRect(4, y, w - 1, h - 1);
        for (int i = 0; i < lines.size(); ++i) {
            Game.smallFont.drawString(g, (String) lines.elementAt(i), 8, y + 4 + i * lh, 0);
        }
    }

    /**
     * Greedy word wrap on spaces, measured with Game.smallFont. A word starts a new line only when
     * the current line is non-empty and adding the word would pass width, so a single over-wide
     * word still gets a line of its own. An empty string gives one empty line.
     */
    static Vector wrap(String s, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < s.length()) {
            int end = s.indexOf(' ', start);
            if (end < 0) {
                end = s.length();
            }
            String word = s.substring(start, end);
            String next = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && Game.smallFont.stringWidth(next) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = next;
            }
            start = end + 1;
        }
        lines.addElement(line);
        return lines;
    }
}

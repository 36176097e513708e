/*
 * Holds the text, mode and focus of a text box. paint draws a dark box with a grey border, or with
 * a doubled gold border when focused, and the text 4 pixels in.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

public final class InputField {
    public String text = "";
    public int mode;
    public boolean focused;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public String getText() {
        return text;
    }

    public void paint(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x1a2838);
        g.fillRect(x, y, w, h);
        g.setColor(focused ? 0xDAA520 : 0x808080);
        g.drawRect(x, y, w - 1, h - 1);
        if (focused) {
            g.drawRect(x + 1, y + 1, w - 3, h - 3);
        }
        // (h - fontHeight) / 2 centres one line: with h 20 and fontHeight 12, the text starts 4
        // pixels down.
        Game.smallFont.drawString(g, text, x + 4, y + (h - Metrics.fontHeight) / 2, 0);
    }
}

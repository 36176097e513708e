/*
 * Wraps a speaker's text into lines and paints them in a rounded box whose pointer tip touches the
 * given point. set replaces the text and the ticks together. paint takes its position from its
 * arguments, not from the x and y fields.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// text over a speaker for some frames; style 1 is a non-player's
public final class SpeechBubble {
    public int ticks;
    public String[] lines;
    public byte style;
    public int x;
    public int y;

    public SpeechBubble(int ticks, String text, byte style) {
        this.style = style;
        set(ticks, text);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void set(int ticks, String text) {
        this.ticks = ticks;
        Vector v = new Vector();
        String line = "";
        int start = 0;
        // The added space lets the loop find the last word. Lines wrap greedily at 100 scaled
        // pixels, and a word wider than that keeps a line of its own.
        text = text + " ";
        for (int sp; (sp = text.indexOf(' ', start)) != -1; start = sp + 1) {
            String word = text.substring(start, sp);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && Game.smallFont.stringWidth(joined) > 100 * Metrics.scale) {
                v.addElement(line);
                line = word;
            } else {
                line = joined;
            }
        }
        v.addElement(line);
        lines = new String[v.size()];
        v.copyInto(lines);
    }

    public void paint(Graphics g, int x, int y) {
        int fh = Metrics.fontHeight;
        int w = 0;
        for (int i = 0; i < lines.length; ++i) {
            w = Math.max(w, Game.smallFont.stringWidth(lines[i]));
        }
        w += 8;
        int h = lines.length * fh + 4;
        // The box ends 4 pixels above y, and a triangle fills the gap down to the tip. For
        // example, two lines in a 12-pixel font give h = 28 and top = y - 32.
        int top = y - 4 - h;
        g.setColor(style == 1 ? 0x704010 : 0x203050);
        g.fillRoundRect(x - w / 2, top, w, h, 8, 8);
        g.fillTriangle(x - 4, y - 5, x + 4, y - 5, x, y);
        g.setColor(0xffffff);
        g.drawRoundRect(x - w / 2, top, w, h, 8, 8);
        for (int i = 0; i < lines.length; ++i) {
            Game.smallFont.drawString(g, lines[i], x, top + 2 + i * fh, 2);
        }
    }
}

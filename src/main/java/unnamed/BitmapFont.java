/*
 * Wraps an lcdui Font with a colour. drawString turns an align code into an anchor and draws two
 * black copies before the coloured text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// text in a colour with a dark outline, readable on any background
public final class BitmapFont {
    public Font font;
    public int color;

    public BitmapFont(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public void drawString(Graphics g, String s, int x, int y, int align) {
        // Align 0 is left and 1 is right; any other value centres. y is always the top of the
        // text.
        int anchor = Graphics.TOP | (align == 0 ? Graphics.LEFT : align == 1 ? Graphics.RIGHT : Graphics.HCENTER);
        g.setFont(font);
        // The black copies at (+1,+1) and (-1,0) are drawn first, so the coloured text covers
        // them.
        g.setColor(0);
        g.drawString(s, x + 1, y + 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Width of the plain font only; the one-pixel outline is not included.
     */
    public int stringWidth(String s) {
        return font.stringWidth(s);
    }
}

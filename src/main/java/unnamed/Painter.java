/*
 * Fills a rectangle in one colour, setting that colour on the Graphics first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter {
    public static void fillRect(int x, int y, int w, int h, int rgb, Graphics g) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }
}

/*
 * Draws numbered frames cut from a grid image, counting left to right, then down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int width;
    private int columns;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.width = image.getWidth();
        // There is always at least one column, so an image narrower than a frame maps every index
        // to column 0.
        this.columns = Math.max(1, width / frameWidth);
    }

    public static Sprite load(String name, int frameWidth, int frameHeight) {
        return new Sprite(Resources.getImage(name), frameWidth, frameHeight);
    }

    public void drawFrame(int frame, int x, int y, int transform, int anchor, Graphics g) {
        // With a 64-pixel-wide image and 16-pixel frames there are 4 columns, so frame 6 is cut
        // from x 32, one frame height down.
        g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, transform, x, y, anchor);
    }
}

/*
 * Gives random numbers in a range and cropped copies of images.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Util {
    private static Random random = new Random();

    public static int random(int n) {
        // >>> 1 clears the sign bit, so the result lies in 0..n-1; n of 0 or less yields 0.
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }

    public static Image subImage(int x, int y, int w, int h, Image src) {
        return Image.createImage(src, x, y, w, h, 0);
    }
}

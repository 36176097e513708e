/*
 * Loads images from the current pack folder. After openPack("a"), getImage("x") reads /a/x.png;
 * closePack returns to /x.png. A missing image throws a RuntimeException that names the path. open
 * ignores the pack.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class Resources {
    private static String pack = "";

    public static void openPack(String name) {
        pack = "/" + name;
    }

    public static void closePack() {
        pack = "";
    }

    public static Image getImage(String name) {
        String path = pack + "/" + name + ".png";
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            throw new RuntimeException("image " + path);
        }
    }

    public static InputStream open(String path) {
        return Resources.class.getResourceAsStream(path);
    }
}

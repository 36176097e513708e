package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// image n of the farm pack (buildings: frame rows stacked; products); null when there is none
public final class ImageRes {
    private static Hashtable cache = new Hashtable();
    public Image image;

    public static ImageRes get(int id) {
        Integer key = new Integer(id);
        Object r = cache.get(key);
        if (r == null) {
            r = key;
            Resources.openPack(Strings.farmImagePack);
            try {
                ImageRes res = new ImageRes();
                res.image = Resources.getImage(String.valueOf(id));
                r = res;
            } catch (RuntimeException e) {
            }
            Resources.closePack();
            cache.put(key, r);
        }
        return r instanceof ImageRes ? (ImageRes) r : null;
    }
}

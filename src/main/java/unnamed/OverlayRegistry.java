/*
 * Lets show keep at most one overlay per player. findFor returns the first overlay with that
 * owner, or null, and show drops it before adding the new one.
 */
package unnamed;

// the overlays of CityMapScreen by player
public final class OverlayRegistry {
    public static Overlay findFor(int ownerId) {
        for (int i = 0; i < CityMapScreen.overlays.size(); ++i) {
            Overlay o = (Overlay) CityMapScreen.overlays.elementAt(i);
            if (o.ownerId == ownerId) {
                return o;
            }
        }
        return null;
    }

    public static void show(int ownerId, int animRow, int ticks) {
        CityMapScreen.overlays.removeElement(findFor(ownerId));
        CityMapScreen.overlays.addElement(new Overlay(ownerId, animRow, ticks));
    }
}

/*
 * A lazily created singleton with a static pending string and a helper that vibrates the display
 * for 300 milliseconds.
 */
package unnamed;

import main.Game;

public final class Alerts {
    private static Alerts instance;
    public static String pending;

    public static Alerts getInstance() {
        if (instance == null) {
            instance = new Alerts();
        }
        return instance;
    }

    public static void vibrate() {
        Game.display.vibrate(300);
    }
}

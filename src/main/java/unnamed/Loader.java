package unnamed;

import main.Game;

// loading message shown around a long load
public final class Loader {
    public static void begin(String text) {
        Game.showToast(text);
        Game.refresh();
    }

    public static void end() {
        Game.popScreen();
    }
}

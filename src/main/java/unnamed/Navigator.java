/*
 * Keeps one Controller per game slot and remembers the most recently registered slot, which
 * current returns.
 */
package unnamed;

public final class Navigator {
    private static Controller[] slots = {new Controller(), null, null, null};
    private static int slot;

    public static void register(int game, Controller c) {
        slots[game] = c;
        slot = game;
    }

    public static Controller current() {
        return slots[slot];
    }
}

package unnamed;

public final class Navigator {
    private static Controller[] slots = {new Controller(), null, null, null};
    private static int slot;

    public static void register(int n, Controller c) {
        slots[n] = c;
        slot = n;
    }

    public static Controller current() {
        return slots[slot];
    }
}

package unnamed;

// the visit of a farm: helping is set once the player helps there; busyCount counts helps the server has not
// answered yet (helps asked meanwhile wait until leaving)
public final class VisitState {
    public static boolean pendingRefresh;
    public static boolean helping;
    public static int busyCount;
    /**
     * Starts at -1, which no zero-based index can equal.
     */
    public static int selection = -1;
}

package unnamed;

public final class SessionState {
    // a request about the session (the faction choice) is under way
    public static boolean busy;
}

package unnamed;

import java.util.Hashtable;

// data kept for the session, dropped on reset
public final class SessionCache extends Hashtable {
    private static SessionCache instance;

    public static SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }
}

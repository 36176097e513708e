/*
 * Holds the currently selected object in one lazily created shared instance.
 */
package unnamed;

public final class Selection {
    private static Selection instance;
    public Object target;

    public static Selection getInstance() {
        if (instance == null) {
            instance = new Selection();
        }
        return instance;
    }
}

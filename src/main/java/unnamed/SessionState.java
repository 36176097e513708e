/*
 * A single static busy flag shared across the session.
 */
package unnamed;

public final class SessionState {
    public static boolean busy;
}

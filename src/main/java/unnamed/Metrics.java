/*
 * Shared size values: scale starts at 1 and fontHeight at 0.
 */
package unnamed;

public final class Metrics {
    public static int scale = 1;
    public static int fontHeight;
}

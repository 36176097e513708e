/*
 * Holds the packet handler in one eagerly created shared instance.
 */
package unnamed;

public final class NetworkManager {
    public static NetworkManager instance = new NetworkManager();
    public PacketListener handler;
}

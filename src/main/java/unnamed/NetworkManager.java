package unnamed;

public final class NetworkManager {
    public static NetworkManager instance = new NetworkManager();
    // gets the packets that NetListener does not handle itself
    public PacketListener handler;
}

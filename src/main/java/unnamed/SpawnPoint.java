package unnamed;

// where the own avatar is put on the next city entry, when pending
public final class SpawnPoint {
    public static boolean pending;
    public static GridPoint target;
}

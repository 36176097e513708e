package unnamed;

// the barn area of the farm map: the first harvest spot (map marker) and its width in tiles before widening
public final class BarnLayout {
    public static GridPoint origin;
    public static int baseColumns = 3;
    public static int selection = -1;
}

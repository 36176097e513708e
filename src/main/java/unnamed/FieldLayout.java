package unnamed;

// width in tiles of the field area right of the entrance before widening
public final class FieldLayout {
    public static int baseColumns = 12;
}

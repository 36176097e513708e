package unnamed;

// the coop's first harvest spot on the farm map (map marker)
public final class CoopLayout {
    public static GridPoint origin;
}

package unnamed;

// a labelled entry of a server list (routes, entries); value is its number or icon
public final class RouteEntry {
    public String label;
    public int value;
    public int iconId;

    public RouteEntry(String label, int value) {
        this.label = label;
        this.value = value;
        this.iconId = value;
    }
}

package unnamed;

// a point with an id: a walk target (id = facing on arrival), a farm marker or harvest spot (id = building type)
public final class GridPoint {
    public int x;
    public int y;
    public int id;

    public GridPoint() {
    }

    public GridPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public GridPoint(int x, int y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }
}

package unnamed;

// a point to walk to; id is the facing on arrival
public final class Waypoint {
    public int x;
    public int y;
    public int id;

    public Waypoint(int x, int y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }
}

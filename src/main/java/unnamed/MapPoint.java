package unnamed;

// a named place on a map, at a tile
public final class MapPoint {
    public byte col;
    public byte row;
    public short id;
    public String name;
}

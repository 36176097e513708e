package unnamed;

// a region of a frame image
public final class Part {
    public short x;
    public short y;
    public short width;
    public short height;
}

package unnamed;

// one animation frame: the parts it shows, placed at offsets
public final class Frame {
    public byte[] parts;
    public short[] offsets;
}

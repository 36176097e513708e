package unnamed;

// a frame of a sheet of GameData.sheets, in unscaled pixels
public final class FrameDef {
    public int x;
    public int y;
    public int width;
    public int height;
    public int sheet;

    public FrameDef(int x, int y, int width, int height, int sheet) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.sheet = sheet;
    }
}

package unnamed;

// a farm the player may visit; name is null until loaded
public final class FarmInfo {
    public int id;
    public int nameId;
    public String name;

    public void loadName(int n) {
        name = Strings.levelNames[7] + " " + n;
    }
}

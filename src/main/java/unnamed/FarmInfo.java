package unnamed;

// a farm the player may visit; name is null until loaded
public final class FarmInfo {
    public int id;
    public int nameId;
    public String name;

    /**
     * Builds the name from levelNames[7] plus the given number; the nameId field is left
     * unchanged.
     */
    public void loadName(int nameId) {
        name = Strings.levelNames[7] + " " + nameId;
    }
}

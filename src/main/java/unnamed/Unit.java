package unnamed;

// a city of the war game: its owner's seat (-1 none), troops and flag (0 none)
public final class Unit {
    public byte owner;
    public int troops;
    public int flag;

    public Unit(byte owner) {
        this.owner = owner;
    }

    public String toString() {
        return (owner < 0 ? Strings.freeLabel : Strings.seatLabel + owner) + Strings.troopsLabel + troops + (flag != 0 ? Strings.flagLabel + flag : "");
    }
}

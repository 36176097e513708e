package unnamed;

// a root item of the table; faction 0 is for everyone
public final class FactionItem extends Item {
    public byte faction;

    public FactionItem(int id, String name, int category, int slotType, int gold, int gems, int faction) {
        super(id, name, category, slotType, gold, gems, -1);
        this.faction = (byte) faction;
    }
}

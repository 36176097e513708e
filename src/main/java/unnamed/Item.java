package unnamed;

// an entry of the item table: prices[0] gold, prices[1] gems; slotType -1 is a pet
public class Item {
    public short id;
    public String name;
    public int[] prices;
    public byte category;
    public byte slotType;
    public short parentIndex;

    public Item(int id, String name, int category, int slotType, int gold, int gems, int parentIndex) {
        this.id = (short) id;
        this.name = name;
        this.category = (byte) category;
        this.slotType = (byte) slotType;
        this.prices = new int[]{gold, gems};
        this.parentIndex = (short) parentIndex;
    }
}

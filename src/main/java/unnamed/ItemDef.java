package unnamed;

// a farm item (ids from 111): useType 5 thrown as feed, 4 worked into a building, others used on a plot (the
// animation); targetCategory 0 plots, else the building category it serves, 100 all but the pond, 101 all
public final class ItemDef {
    public int id;
    public String name;
    public byte useType;
    public int targetCategory;
    public boolean inShop = true;
    public int coinPrice;
    public int cashPrice;

    public ItemDef(int id, String name, int useType, int targetCategory, int coinPrice, int cashPrice) {
        this.id = id;
        this.name = name;
        this.useType = (byte) useType;
        this.targetCategory = targetCategory;
        this.coinPrice = coinPrice;
        this.cashPrice = cashPrice;
    }
}

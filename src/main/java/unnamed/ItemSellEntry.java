/*
 * A list row that sells the whole stock of one item. It shows the item's name over the sell label
 * and count, and execute requests the sale of every unit held.
 */
package unnamed;

// an item to sell, all of it
final class ItemSellEntry extends FarmRow {
    private final ItemDef def;
    private final StockItem item;

    ItemSellEntry(FarmScene scene, String label, int code, int index, ItemDef def, int defIndex, StockItem item) {
        super(label, code, index);
        this.def = def;
        this.item = item;
    }

    String name() {
        return def.name;
    }

    String info() {
        return Strings.sellLabel + " " + count(item);
    }

    public void execute() {
        FarmRequests.getInstance().sell(item.id, item.count);
    }
}

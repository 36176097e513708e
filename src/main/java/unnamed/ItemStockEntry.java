package unnamed;

// an item of the own stock; choosing it offers one more
final class ItemStockEntry extends FarmRow {
    private final FarmScene scene;
    private final int item;

    ItemStockEntry(FarmScene scene, String label, int code, int index, int item) {
        super(label, code, index);
        this.scene = scene;
        this.item = item;
    }

    private StockItem stock() {
        return (StockItem) FarmScene.inventoryItems.elementAt(item);
    }

    String name() {
        return stock().name;
    }

    String info() {
        return count(stock());
    }

    public void execute() {
        scene.confirmBuy(stock().id);
    }
}

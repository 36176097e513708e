/*
 * Shows one item of FarmScene.inventoryItems by its position and passes its id to confirmBuy when
 * chosen.
 */
package unnamed;

// an item of the own stock; choosing it offers one more
final class ItemStockEntry extends FarmRow {
    private final FarmScene scene;
    private final int stockIndex;

    ItemStockEntry(FarmScene scene, String label, int code, int index, int stockIndex) {
        super(label, code, index);
        this.scene = scene;
        this.stockIndex = stockIndex;
    }

    /**
     * Read from the vector on every call, so the row shows whatever sits at stockIndex now.
     */
    private StockItem stock() {
        return (StockItem) FarmScene.inventoryItems.elementAt(stockIndex);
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

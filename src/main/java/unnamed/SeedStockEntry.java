/*
 * A farm row for one seed of the player's stock, looked up by its position in FarmScene's seed
 * list on each call, so name and count follow the current stock; choosing it asks the scene to
 * confirm buying more of that seed.
 */
package unnamed;

// a seed of the own stock; choosing it offers one more
final class SeedStockEntry extends FarmRow {
    private final FarmScene scene;
    private final int stockIndex;

    SeedStockEntry(FarmScene scene, String label, int code, int index, int stockIndex) {
        super(label, code, index);
        this.scene = scene;
        this.stockIndex = stockIndex;
    }

    private StockItem stock() {
        return (StockItem) FarmScene.getSeeds().elementAt(stockIndex);
    }

    String name() {
        return stock().name;
    }

    String info() {
        return Strings.seedsLabel + count(stock());
    }

    public void execute() {
        scene.confirmBuy(stock().id);
    }
}

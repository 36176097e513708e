package unnamed;

// a seed of the own stock; choosing it offers one more
final class SeedStockEntry extends FarmRow {
    private final FarmScene scene;
    private final int seed;

    SeedStockEntry(FarmScene scene, String label, int code, int index, int seed) {
        super(label, code, index);
        this.scene = scene;
        this.seed = seed;
    }

    private StockItem stock() {
        return (StockItem) FarmScene.getPendingSales().elementAt(seed);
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

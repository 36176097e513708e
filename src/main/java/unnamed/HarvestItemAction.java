package unnamed;

// an item thrown into the pond from its edge
final class HarvestItemAction implements Action {
    private final FarmScene scene;
    private final StockItem item;

    HarvestItemAction(FarmScene scene, StockItem item) {
        this.scene = scene;
        this.item = item;
    }

    public final void execute() {
        scene.throwItems(item, 1);
    }
}

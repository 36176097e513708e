package unnamed;

// a product to sell: all of it goes (FarmScene.onItemSold takes it off the list)
final class ProductSellEntry extends FarmRow {
    private final StockItem product;

    ProductSellEntry(FarmScene scene, String label, int code, int index, StockItem product, int productIndex) {
        super(label, code, index);
        this.product = product;
    }

    String name() {
        return product.name;
    }

    String info() {
        return count(product);
    }

    public void execute() {
        FarmRequests.getInstance().sell(product.id, product.count);
    }
}

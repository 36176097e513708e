package unnamed;

// an item or seed of the shop: its detail asks the quantity, then FarmScene.onButton(id, 4) the currency
final class ItemShopEntry extends FarmRow {
    private final ItemDef def;

    ItemShopEntry(FarmScene scene, String label, int code, int index, ItemDef def, int defIndex) {
        super(label, code, index);
        this.def = def;
    }

    String name() {
        return def.name;
    }

    String info() {
        return prices(def.coinPrice, def.cashPrice);
    }

    public void execute() {
        DialogScreen.showDetail(def.name, def.id, 4);
    }
}

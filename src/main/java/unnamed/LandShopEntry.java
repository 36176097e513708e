package unnamed;

// land of the shop: its detail asks the quantity, then FarmScene.onButton(id, 2) the currency
final class LandShopEntry extends FarmRow {
    private final BuildingDef land;

    LandShopEntry(FarmScene scene, String label, int code, int index, int landIndex) {
        super(label, code, index);
        // landIndex is a position in lands, not a land id (200 and up).
        this.land = GameData.lands[landIndex];
    }

    String name() {
        return land.name;
    }

    String info() {
        return prices(land.prices[0], land.prices[1]);
    }

    public void execute() {
        // Detail mode 2 asks for the quantity of this land id.
        DialogScreen.showDetail(land.name, land.id, 2);
    }
}

/*
 * A shop row built from a BuildingDef. Its name and price text (prices[0] coins, prices[1] cash)
 * come from the def, and running it hands the def to FarmScene.buyBuilding.
 */
package unnamed;

// a building or animal of the shop: FarmScene.buyBuilding asks the currency
final class BuildingShopEntry extends FarmRow {
    private final FarmScene scene;
    private final BuildingDef def;

    BuildingShopEntry(FarmScene scene, String label, int code, int index, BuildingDef def, int defIndex) {
        super(label, code, index);
        this.scene = scene;
        this.def = def;
    }

    String name() {
        return def.name;
    }

    String info() {
        return prices(def.prices[0], def.prices[1]);
    }

    public void execute() {
        scene.buyBuilding(def);
    }
}

package unnamed;

// a building bought with coins (SubmitAction pays with cash)
final class BuildingCoinPurchaseAction implements Action {
    private final BuildingDef def;

    BuildingCoinPurchaseAction(FarmScene scene, BuildingDef def) {
        this.def = def;
    }

    public final void execute() {
        FarmRequests.getInstance().submit(def, 1);
    }
}

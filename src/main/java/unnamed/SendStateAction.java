package unnamed;

final class SendStateAction implements Action {
    private final Building slot;

    SendStateAction(FarmScene scene, Building slot) {
        this.slot = slot;
    }

    public final void execute() {
        FarmRequests.getInstance().harvestBuilding(FarmScene.currentFarmId, this.slot.id);
    }
}

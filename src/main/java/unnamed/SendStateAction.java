/*
 * Action that asks FarmRequests to harvest the captured building on the farm whose id FarmScene
 * currently holds.
 */
package unnamed;

final class SendStateAction implements Action {
    private final Building building;

    SendStateAction(FarmScene scene, Building building) {
        this.building = building;
    }

    public final void execute() {
        FarmRequests.getInstance().harvestBuilding(FarmScene.currentFarmId, this.building.id);
    }
}

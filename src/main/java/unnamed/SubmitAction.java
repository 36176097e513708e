package unnamed;

final class SubmitAction implements Action {
    private final BuildingDef offer;

    SubmitAction(FarmScene scene, BuildingDef offer) {
        this.offer = offer;
    }

    public final void execute() {
        FarmRequests.getInstance().submit(offer, 2);
    }
}

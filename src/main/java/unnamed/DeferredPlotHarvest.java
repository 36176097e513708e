package unnamed;

// a help on another's farm asked while the first is unanswered: it is sent when the player leaves (FarmScene.leaveFarm)
final class DeferredPlotHarvest implements Action {
    private final int plotIndex;

    DeferredPlotHarvest(FarmScene scene, int plotIndex) {
        this.plotIndex = plotIndex;
    }

    public final void execute() {
        FarmRequests.getInstance().harvestPlot(FarmScene.currentFarmId, plotIndex);
    }
}

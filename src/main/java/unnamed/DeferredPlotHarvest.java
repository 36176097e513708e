package unnamed;

final class DeferredPlotHarvest implements Action {
    private final int plotIndex;

    DeferredPlotHarvest(FarmScene scene, int plotIndex) {
        this.plotIndex = plotIndex;
    }

    public final void execute() {
        FarmRequests.getInstance().harvestPlot(FarmScene.currentFarmId, plotIndex);
    }
}

package unnamed;

// "Clear" in a plot's menu: asks first while a crop grows there
final class ClearPlotAction implements Action {
    private final FarmScene scene;
    private final Plot plot;

    ClearPlotAction(FarmScene scene, Plot plot) {
        this.scene = scene;
        this.plot = plot;
    }

    /**
     * Passes the scene and plot captured when the menu was built to FarmScene.tryClear.
     */
    public final void execute() {
        FarmScene.tryClear(scene, plot);
    }
}

package unnamed;

final class SetValueAction implements Action {
    private final byte mode;
    private final StockItem choice;

    SetValueAction(FarmScene scene, byte mode, StockItem choice) {
        this.mode = mode;
        this.choice = choice;
    }

    public final void execute() {
        if (mode == 2) {
            BarnLayout.selection = choice.id;
        } else {
            VisitState.selection = choice.id;
        }
    }
}

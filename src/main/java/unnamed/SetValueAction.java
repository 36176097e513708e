/*
 * Action that stores the chosen stock item's id as a static selection: in BarnLayout when the
 * category is 2, and in VisitState otherwise.
 */
package unnamed;

final class SetValueAction implements Action {
    private final byte category;
    private final StockItem choice;

    SetValueAction(FarmScene scene, byte category, StockItem choice) {
        this.category = category;
        this.choice = choice;
    }

    public final void execute() {
        if (category == 2) {
            BarnLayout.selection = choice.id;
        } else {
            VisitState.selection = choice.id;
        }
    }
}

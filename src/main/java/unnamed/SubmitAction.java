/*
 * Action that submits the captured building definition through FarmRequests with argument 2.
 */
package unnamed;

final class SubmitAction implements Action {
    private final BuildingDef def;

    SubmitAction(FarmScene scene, BuildingDef def) {
        this.def = def;
    }

    public final void execute() {
        FarmRequests.getInstance().submit(def, 2);
    }
}

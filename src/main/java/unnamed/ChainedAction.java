/*
 * Wraps an Action: executing plays effect 50 through Effects, then runs the wrapped action.
 */
package unnamed;

final class ChainedAction implements Action {
    private final Action next;

    ChainedAction(DialogBox dialog, Action next) {
        this.next = next;
    }

    public final void execute() {
        Effects.getInstance().play(50);
        this.next.execute();
    }
}

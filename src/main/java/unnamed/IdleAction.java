package unnamed;

// the profile header row does nothing when chosen; Game.backCommand
public final class IdleAction implements Action {
    public final void execute() {
    }
}

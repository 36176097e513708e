package unnamed;

// the profile header row does nothing when chosen
final class IdleAction implements Action {
    public final void execute() {
    }
}

package unnamed;

final class SetValueAction implements Action {
    private final byte mode;
    private final Choice choice;

    SetValueAction(FarmScene scene, byte mode, Choice choice) {
        this.mode = mode;
        this.choice = choice;
    }

    public final void execute() {
        if (mode == 2) {
            AltSettings.selection = choice.value;
        } else {
            Settings.selection = choice.value;
        }
    }
}

package unnamed;

import main.Game;

// the setup form's OK: a valid form is sent and closed
final class SetupConfirmAction implements Action {
    private final InputField[] names;

    SetupConfirmAction(CityMapScreen screen, InputField[] names) {
        this.names = names;
    }

    public final void execute() {
        if (CityMapScreen.validateNames(names)) {
            NetworkClient.getInstance().sendSetup(names[0].getText(), names[1].getText());
            Game.activeForm = null;
            Game.closeOverlay();
        }
    }
}

/*
 * Shows a confirmation whose text is the command's label plus "?", handing over the command itself
 * as the action.
 */
package unnamed;

import main.Game;

// asks before running the wrapped command
final class ConfirmUseAction implements Action {
    private final Command command;

    ConfirmUseAction(CityMapScreen screen, Command command) {
        this.command = command;
    }

    public final void execute() {
        Game.showConfirm(command.label + "?", command);
    }
}

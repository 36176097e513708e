/*
 * With no code, execute opens a popup holding one command per action name and per pose name. Each
 * command carries a new instance with its code, so choosing one runs execute again with that code.
 */
package unnamed;

import java.util.Vector;

import main.Game;

// "Actions": a menu of the avatar's actions and poses; code n < 100 sets action n, 100 + n sets pose n
final class ActionsMenuAction implements Action {
    private final CityMapScreen screen;
    private final int code;

    ActionsMenuAction(CityMapScreen screen) {
        this(screen, -1);
    }

    ActionsMenuAction(CityMapScreen screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    public final void execute() {
        // Ranges are tested from the top down, so -1 reaches the menu branch.
        if (code >= 100) {
            CityMapScreen.setOwnPose(code - 100);
        } else if (code >= 0) {
            CityMapScreen.setOwnAction((byte) code);
        } else {
            Vector cmds = new Vector();
            for (int i = 0; i < Strings.actionNames.length; ++i) {
                cmds.addElement(new Command(Strings.actionNames[i], new ActionsMenuAction(screen, i)));
            }
            for (int i = 0; i < Strings.poseNames.length; ++i) {
                // Poses get 101 + i, so the pose at index i reaches setOwnPose as i + 1; for
                // example i = 1 gives code 102 and pose 2.
                cmds.addElement(new Command(Strings.poseNames[i], new ActionsMenuAction(screen, 101 + i)));
            }
            // The popup opens with its first entry selected.
            Game.popupMenu.show(cmds, 0);
        }
    }
}

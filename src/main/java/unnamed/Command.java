/*
 * A labelled menu entry that runs its attached Action or, if it has none, hands its id and arg to
 * the current screen's onCommand.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

public class Command implements Action {
    public String label;
    public int id;
    public int arg;
    public Action action;

    public Command(String label, Action action) {
        this.label = label;
        this.action = action;
    }

    public Command(String label, int id) {
        this(label, id, 0);
    }

    public Command(String label, int id, int arg) {
        this.label = label;
        this.id = id;
        this.arg = arg;
    }

    /**
     * The current screen is read when the command runs, not when it was built.
     */
    public void execute() {
        if (action != null) {
            action.execute();
        } else {
            Game.currentScreen.onCommand(id, arg);
        }
    }

    public void paint(Graphics g, int x, int y) {
        // y is the middle of the row, so the text top is lifted by half a font height; the text is
        // left-aligned.
        Game.font.drawString(g, label, x, y - Metrics.fontHeight / 2, 0);
    }
}

package unnamed;

import javax.microedition.lcdui.Canvas;

// keypad shortcuts: 1 and 3 are the left and right soft keys, 0 the FIRE command
public final class Shortcuts {
    private static Shortcuts instance;

    public static Shortcuts getInstance() {
        if (instance == null) {
            instance = new Shortcuts();
        }
        return instance;
    }

    public void handle(int key, BaseScreen screen) {
        // Keys other than 1, 3 and 0, or a slot with no command, do nothing.
        Command c = key == Canvas.KEY_NUM1 ? screen.leftCommand : key == Canvas.KEY_NUM3 ? screen.rightCommand : key == Canvas.KEY_NUM0 ? screen.middleCommand : null;
        if (c != null) {
            c.execute();
        }
    }
}

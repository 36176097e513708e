package unnamed;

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
        Command c = key == 49 ? screen.leftCommand : key == 51 ? screen.rightCommand : key == 48 ? screen.middleCommand : null;
        if (c != null) {
            c.execute();
        }
    }
}

/*
 * Shows Strings.mapHints one at a time. Each choice box has a single confirm command bound to this
 * object, so confirming calls execute and shows the next hint until the list ends. reset starts
 * again from the first.
 */
package unnamed;

import java.util.Vector;

import main.Game;

// the hints shown on entering the city map (map 10), one after the other
public final class MapHints implements Action {
    private static MapHints instance;
    private int step;

    public static MapHints getInstance() {
        if (instance == null) {
            instance = new MapHints();
        }
        return instance;
    }

    public void reset() {
        step = 0;
    }

    public void show() {
        if (step < Strings.mapHints.length) {
            Vector v = new Vector();
            v.addElement(new Command(Strings.confirm, this));
            Game.showChoice(Strings.mapHints[step++], v);
        }
    }

    public void execute() {
        show();
    }
}

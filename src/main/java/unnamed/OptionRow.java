/*
 * Paints one row of a server option list: the icon for ids[index] centred 8 scale units in from x
 * and, when names has an entry at that index, its text 18 units in, raised half a font height so
 * it centres on y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a row of a server option list: icon ids[index] and text names[index]
final class OptionRow extends Command {
    private final short[] ids;
    private final int index;
    private final String[] names;

    OptionRow(CityMapScreen screen, String label, Action action, short[] ids, int index, String[] names) {
        super(label, action);
        this.ids = ids;
        this.index = index;
        this.names = names;
    }

    public final void paint(Graphics g, int x, int y) {
        ItemDatabase.drawIcon(g, ids[index], x + 8 * Metrics.scale, y, Graphics.HCENTER | Graphics.VCENTER);
        // ids must reach index, but names may be shorter; rows past its end show only the icon.
        if (index < names.length) {
            Game.font.drawString(g, names[index], x + 18 * Metrics.scale, y - Metrics.fontHeight / 2, 0);
        }
    }
}

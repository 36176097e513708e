package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a row of the farm's shop and inventory lists: a name over a line of prices or a count
abstract class FarmRow extends Command {
    FarmRow(String label, int code, int index) {
        super(label, code, index);
    }

    abstract String name();

    abstract String info();

    static String prices(int coins, int cash) {
        return Strings.moneyLabel + coins + Strings.priceSep + Strings.gemsLabel + cash;
    }

    static String count(StockItem s) {
        return "x" + s.count;
    }

    public void paint(Graphics g, int x, int y) {
        Game.font.drawString(g, name(), x, y - Metrics.fontHeight, 0);
        Game.smallFont.drawString(g, info(), x, y + 1, 0);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a shop row selling a pack of currency (kind 0 gold, 1 gems); choosing it sends the choice of list listId
final class CurrencyRow extends Command {
    private final int kind;
    private final String[] amounts;

    CurrencyRow(CityMapScreen screen, String label, int listId, int kind, int param, int index, String[] amounts) {
        super(label, new OptionAction(screen, listId, param, index));
        this.kind = kind;
        this.amounts = amounts;
    }

    public final void paint(Graphics g, int x, int y) {
        Game.font.drawString(g, (kind == 0 ? Strings.moneyLabel : Strings.gemsLabel) + amounts[kind], x + 18 * Metrics.scale, y - Metrics.fontHeight / 2, 0);
        Game.smallFont.drawString(g, label, Game.screenWidth - 6 * Metrics.scale, y - Metrics.fontHeight / 2, 1);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

// a row of the catalogue without slot tabs
final class PlainItemRow extends Command {
    private final Item item;

    PlainItemRow(CityMapScreen screen, String label, Action action, Item item, int index) {
        super(label, action);
        this.item = item;
    }

    public final void paint(Graphics g, int x, int y) {
        ShopItemRow.paintItem(g, item, x, y);
    }
}

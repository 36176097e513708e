package unnamed;

import javax.microedition.lcdui.Graphics;

// an item in the menus next to the player, shown with the item box
final class ItemMenuEntry extends Command {
    ItemMenuEntry(FarmScene scene, String label, Action action, ItemDef def) {
        super(label, action);
    }

    ItemMenuEntry(FarmScene scene, String label, int code, int index, ItemDef def) {
        super(label, code, index);
    }

    public void paint(Graphics g, int x, int y) {
        FarmScene.itemBoxSprite.drawFrame(0, x, y, 0, Graphics.LEFT | Graphics.VCENTER, g);
        super.paint(g, x + FarmScene.itemBoxSprite.frameWidth + 3, y);
    }
}

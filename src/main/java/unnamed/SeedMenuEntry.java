package unnamed;

import javax.microedition.lcdui.Graphics;

// a seed in the menu of a free plot, shown with its crop
final class SeedMenuEntry extends Command {
    private final FrameDef frame;

    SeedMenuEntry(FarmScene scene, String label, int code, int index, StockItem seed) {
        super(label, code, index);
        frame = GameData.frames[GameData.getCrop(seed.id).frameIds[5]];
    }

    public void paint(Graphics g, int x, int y) {
        int s = Metrics.scale;
        g.drawRegion(GameData.sheets[frame.sheet], frame.x * s, frame.y * s, frame.width * s, frame.height * s, 0, x, y, Graphics.LEFT | Graphics.VCENTER);
        super.paint(g, x + frame.width * s + 3, y);
    }
}

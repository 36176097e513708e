/*
 * Draws a farm plot's crop and its care marks on the map. A plot with cropId -1 draws nothing.
 * Otherwise the frame for the current stage is cut from the crop's sheet at Metrics.scale and
 * anchored bottom-centre on the plot's screen position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a farm plot: its crop (-1 none), growth in seconds and stage (0-5, 5 ripe, 6 over), pickState 20 helped, 100 harvested
public final class Plot extends MapObject {
    public int cropId = -1;
    public int stage;
    public int growTime;
    public int health = 100;
    public int pickState;
    public int col;
    public int row;
    public short tileFrame;
    public boolean dry;
    public boolean weeds;
    public boolean pests;
    public long lastUpdate;

    public Plot() {
        super(0, 0, 0, 0);
    }

    public void paint(Graphics g) {
        if (cropId == -1) {
            return;
        }
        int s = Metrics.scale;
        int x = Game.mapView.screenX(left);
        int y = Game.mapView.screenY(top);
        // stage indexes the crop's frameIds, so it must stay inside that array for every stage the
        // plot can reach.
        FrameDef f = GameData.frames[GameData.getCrop(cropId).frameIds[stage]];
        g.drawRegion(GameData.sheets[f.sheet], f.x * s, f.y * s, f.width * s, f.height * s, 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        // The water mark goes above the crop, weeds to its left and pests to its right, each 8
        // scaled pixels from the anchor.
        if (dry) {
            FarmScene.waterSprite.drawFrame(0, x, y - 18 * s, 0, Graphics.BOTTOM | Graphics.HCENTER, g);
        }
        if (weeds) {
            g.drawImage(FarmScene.images[0], x - 8 * s, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (pests) {
            g.drawImage(FarmScene.images[1], x + 8 * s, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}

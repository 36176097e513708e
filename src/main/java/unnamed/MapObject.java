/*
 * Draws one farm-map thing at its map point, which Game.mapView converts to screen coordinates;
 * the type picks the shared FarmScene sprite or image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a thing on the farm map (state 2): -3 land for sale, -2 the tool at work, -7/-8 a harvest spot, others decoration
public class MapObject extends Widget {
    public int type;
    public int size;

    public MapObject(int type, int x, int y, int size) {
        state = 2;
        this.type = type;
        this.size = size;
        left = x;
        top = y;
        // depth takes the map y, so things lower on the map get a larger depth.
        depth = (short) y;
    }

    public void paint(Graphics g) {
        int x = Game.mapView.screenX(left);
        int y = Game.mapView.screenY(top);
        // The land image is centred on the point; every other kind is anchored bottom-centre so it
        // stands on it.
        if (type == -3) {
            g.drawImage(FarmScene.buyLandImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else if (type == -2) {
            FarmScene.cutSprite.drawFrame(FarmScene.animFrame, x, y, 0, Graphics.BOTTOM | Graphics.HCENTER, g);
        } else if (type == -7 || type == -8) {
            FarmScene.itemBoxSprite.drawFrame(0, x, y, 0, Graphics.BOTTOM | Graphics.HCENTER, g);
        } else {
            FarmScene.towerSprite.drawFrame(0, x, y, 0, Graphics.BOTTOM | Graphics.HCENTER, g);
        }
    }
}

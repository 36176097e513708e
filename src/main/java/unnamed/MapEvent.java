package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a spot the server marks on the area: icon id at x, y
public final class MapEvent {
    public int id;
    public int x;
    public int y;

    public MapEvent(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    /**
     * x and y are world pixels placed through the camera; id picks the icon, wrapped by drawIcon.
     */
    public void paint(Graphics g) {
        ItemDatabase.drawIcon(g, id, Game.mapView.screenX(x), Game.mapView.screenY(y), Graphics.HCENTER | Graphics.VCENTER);
    }
}

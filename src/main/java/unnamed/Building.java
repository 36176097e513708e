/*
 * init copies the name from the BuildingDef, sets state 3 and measures one frame row. update
 * alternates the row while working. paint draws the current row of the stage image anchored
 * bottom-centre at the building's map position. When products are waiting, it also draws the
 * product icon above the building; for a group only the leader draws it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.Game;

// a building or animal on a farm (state 3); its image has two frame rows, the second while it works
public class Building extends NamedEntity {
    public int templateId;
    public int stage;
    public int growTime;
    public int condition = 100;
    public int pendingProducts;
    public int frameRow;
    public int frameHeight;
    public boolean working;
    public boolean alert;
    public boolean[] needs = new boolean[2];
    public long workStart;
    /**
     * Animation counter; it advances only while working.
     */
    private int frame;

    public void init() {
        BuildingDef def = GameData.getBuilding(templateId);
        state = 3;
        name = def.name;
        depth = (short) top;
        // The image holds two rows stacked vertically, so one frame is half its height.
        frameHeight = ImageRes.get(def.stageImageIds[stage]).image.getHeight() / 2;
    }

    public void update() {
        super.update();
        // The && skips ++frame when not working. While working the row flips every five updates:
        // counts 5-9 give row 1 and 10-14 give row 0.
        frameRow = working && ++frame / 5 % 2 == 1 ? 1 : 0;
    }

    public void paint(Graphics g) {
        BuildingDef def = GameData.getBuilding(templateId);
        ImageRes r = ImageRes.get(def.stageImageIds[stage]);
        int x = Game.mapView.screenX(left);
        int y = Game.mapView.screenY(top);
        // Recomputed on every paint because stage may have changed since init.
        frameHeight = r.image.getHeight() / 2;
        g.drawRegion(r.image, 0, frameRow * frameHeight, r.image.getWidth(), frameHeight, 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        ImageRes p = ImageRes.get(def.productIconId);
        // The icon needs waiting products and a loaded icon. For a GroupedBuilding only the member
        // whose id equals leaderId draws it, so a group shows one icon.
        if (pendingProducts > 0 && p != null && (!(this instanceof GroupedBuilding) || ((GroupedBuilding) this).leaderId == id)) {
            g.drawImage(p.image, x, y - frameHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * The bubble is drawn in a separate pass; its map coordinates are converted to screen
     * coordinates.
     */
    public void paintTop(Graphics g) {
        if (bubble != null) {
            bubble.paint(g, Game.mapView.screenX(bubble.x), Game.mapView.screenY(bubble.y));
        }
    }
}

/*
 * Holds the farm's fixed tables as static data, filled when the class loads. Crop ids equal their
 * index in crops, and the static block builds one seed item and seven growth frames per crop from
 * that index, so getCrop, the seeds and CropDef.frameIds all line up. Buildings are found by id,
 * and land by id minus 200.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

// the farm's tables: crops (id = index), buildings and animals, items (seeds share the crop ids), land, crop frames
public final class GameData {
    public static CropDef[] crops = {
        new CropDef(0, "Wheat", 0, 2, 30, 10, 1),
        new CropDef(1, "Carrot", 1, 3, 30, 15, 1),
        new CropDef(2, "Tomato", 2, 5, 60, 25, 2),
        new CropDef(3, "Corn", 3, 8, 60, 40, 3),
    };
    public static Vector buildingDefs = new Vector();
    public static Vector items = new Vector();
    public static BuildingDef[] lands = {
        new BuildingDef(200, "6 plots", 0, 0, null, -1, 12, 0, 300, 3),
        new BuildingDef(201, "12 plots", 0, 0, null, -1, 12, 0, 550, 5),
    };
    /**
     * Sized from crops, which must stay declared above it because field initializers run in text
     * order; there are seven frames per crop.
     */
    public static FrameDef[] frames = new FrameDef[crops.length * 7];
    public static Image[] sheets;

    static {
        buildingDefs.addElement(new BuildingDef(50, "Cow", 2, 3, "Milk", 80, 8, 60, 300, 5));
        buildingDefs.addElement(new BuildingDef(51, "Chicken", 1, 2, "Eggs", 81, 9, 63, 100, 2));
        buildingDefs.addElement(new BuildingDef(52, "Fish", 4, 4, "Fish", -1, 10, 66, 150, 3));
        buildingDefs.addElement(new BuildingDef(53, "Apple tree", 3, 5, "Apples", -1, 11, 69, 200, 4));
        for (int i = 0; i < crops.length; ++i) {
            CropDef c = crops[i];
            items.addElement(new ItemDef(i, c.name + " seeds", 0, -1, c.prices[0], c.prices[1]));
            for (int stage = 0; stage < 7; ++stage) {
                // Frame i*7+stage matches CropDef.frameIds. For example, Tomato (2) at stage 3 is
                // frames[17], the 16x16 cell at x 48, y 32 of sheet 0.
                frames[i * 7 + stage] = new FrameDef(stage * 16, i * 16, 16, 16, 0);
            }
        }
        items.addElement(new ItemDef(111, "Fertilizer", 2, 0, 20, 1));
        items.addElement(new ItemDef(112, "Pesticide", 7, 0, 15, 1));
        items.addElement(new ItemDef(113, "Chicken feed", 5, 1, 5, 0));
        items.addElement(new ItemDef(114, "Fish food", 5, 4, 5, 0));
        items.addElement(new ItemDef(115, "Hay", 4, 2, 10, 0));
        items.addElement(new ItemDef(116, "Medicine", 1, 100, 30, 1));
    }

    public static CropDef getCrop(int id) {
        // Unlike findCrop, an id outside 0 to crops.length-1 throws.
        return crops[id];
    }

    public static CropDef findCrop(int id) {
        return id >= 0 && id < crops.length ? crops[id] : null;
    }

    /**
     * Linear search that returns null when no building has the id.
     */
    public static BuildingDef getBuilding(int id) {
        for (int i = 0; i < buildingDefs.size(); ++i) {
            BuildingDef d = (BuildingDef) buildingDefs.elementAt(i);
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    public static BuildingDef getLand(int id) {
        // Id 201 maps to lands[1]; ids outside 200-201 throw.
        return lands[id - 200];
    }
}

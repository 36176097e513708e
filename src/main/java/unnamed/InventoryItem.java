package unnamed;

// a cell of InventoryGridScreen: image is the frame of its icon sheet
public final class InventoryItem {
    public int id;
    public int image;
    public String label = "";
    public int quantity;
    public int count;
    public boolean locked;
    public boolean selected;

    public InventoryItem(int id, int image, boolean locked) {
        this.id = id;
        this.image = image;
        this.locked = locked;
    }
}

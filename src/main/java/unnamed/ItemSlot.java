package unnamed;

// an item a player wears or carries
public final class ItemSlot {
    public short itemId;
    public byte durability = 100;

    public ItemSlot() {
    }

    public ItemSlot(short itemId) {
        this.itemId = itemId;
    }
}

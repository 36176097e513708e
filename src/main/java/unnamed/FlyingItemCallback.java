package unnamed;

// a thrown item has landed: it is used on the building the player stands at
final class FlyingItemCallback implements Action {
    private final FlyingItem item;

    FlyingItemCallback(FarmScene scene, FlyingItem item) {
        this.item = item;
    }

    /**
     * The item is removed from both flying lists, whichever holds it, before use. If the focus is
     * not a Building, -1 is sent as the target.
     */
    public final void execute() {
        FarmScene.flyingItems[0].removeElement(item);
        FarmScene.flyingItems[1].removeElement(item);
        FarmScene.useItemOnPlot((short) item.itemId, GameState.focused instanceof Building ? ((Building) GameState.focused).id : -1);
    }
}

package unnamed;

import main.Game;
import main.GameMidlet;

// an own bag row wears the item, an own equipment row takes it off (not the permanent ones)
final class ItemRowAction implements Action {
    private final ItemSlot slot;
    private final int ownerId;
    private final int mode;

    ItemRowAction(CityMapScreen screen, ItemSlot slot, int ownerId, int mode, int index) {
        this.slot = slot;
        this.ownerId = ownerId;
        this.mode = mode;
    }

    public final void execute() {
        if (ownerId != GameMidlet.player.id || mode == 0 && ItemDatabase.isPermanent(ItemDatabase.get(slot.itemId).slotType)) {
            return;
        }
        Game.showLoading();
        NetworkClient.getInstance().equipItem(slot.itemId);
    }
}

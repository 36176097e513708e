package unnamed;

import java.util.Vector;

import main.Game;

// the tab command on the selected row: kind 1 (bag) discards the item, kind 0 (equipment) takes it off
final class UseItemAction implements Action {
    private final Vector items;
    private final int kind;
    private final int first;

    UseItemAction(CityMapScreen screen, Vector items, int kind, int first) {
        this.items = items;
        this.kind = kind;
        this.first = first;
    }

    public final void execute() {
        int i = DialogScreen.getInstance().selectedIndex - first;
        if (i < 0 || i >= items.size()) {
            return;
        }
        int id = ((ItemSlot) items.elementAt(i)).itemId;
        Game.showLoading();
        if (kind == 1) {
            NetworkClient.getInstance().discardItem(id);
        } else {
            NetworkClient.getInstance().equipItem(id);
        }
    }
}

/*
 * Runs one action-bar tab, choosing the target by map first and by tab second. Map 24 opens the
 * farm inventory for every tab. Map 25 opens the farm shop for tab 2. Elsewhere, tab 2 requests
 * the shop list and tab 3 shows the profile. Any other tab opens the item list.
 */
package unnamed;

import main.Game;
import main.GameMidlet;

// a tab of the city's action bar (Strings.tabNames): bag, equipment, shop, profile
final class TabAction implements Action {
    private final CityMapScreen screen;
    private final int tab;

    TabAction(CityMapScreen screen, int tab) {
        this.screen = screen;
        this.tab = tab;
    }

    public final void execute() {
        // Checked first, so on map 24 the tab number is ignored.
        if (GameState.mapId == 24) {
            FarmScene.getInstance().openInventory();
        } else if (GameState.mapId == 25 && tab == 2) {
            FarmScene.getInstance().openShop();
        } else if (tab == 2) {
            NetworkClient.getInstance().requestList(3);
        } else if (tab == 3) {
            screen.showCityDetail(GameMidlet.player, GameMidlet.playerStats);
        } else {
            DialogScreen.keepSelection = true;
            DialogScreen.selectedTab = tab;
            // With no bag loaded yet, a loading screen is shown and list 0 is requested. Otherwise
            // the list opens at once.
            if (GameMidlet.bagItems == null) {
                Game.showLoading();
                NetworkClient.getInstance().requestList(0);
            } else {
                screen.openHud();
            }
        }
    }
}

/*
 * Code -1 builds the popup. Codes 0-7 are city-menu entries and 10-17 player-menu entries. Each
 * code is dispatched to the screen, to a static CityMapScreen helper or to a network list request.
 */
package unnamed;

import java.util.Vector;

import main.Game;
import main.GameMidlet;

// the city's Select soft key: the selected player's menu, else the city menu; a code runs one entry
final class ContinueAction implements Action {
    private final CityMapScreen screen;
    private final int code;

    ContinueAction(CityMapScreen screen) {
        this(screen, -1);
    }

    ContinueAction(CityMapScreen screen, int code) {
        this.screen = screen;
        this.code = code;
    }

    public final void execute() {
        // Read once per execute; codes 13 and 16 use it, and 16 reads c.groupId.
        City c = CityMapScreen.selectedCity;
        NetworkClient net = NetworkClient.getInstance();
        switch (code) {
        case -1: {
            Vector cmds = new Vector();
            String[] names = Strings.cityMenu;
            int base = 0;
            // The player menu appears only when the selected city is the focused one and not the
            // player's own. It starts with Info (command id 2, arg the city id), which goes to the
            // screen's onCommand, and its codes start at 10. Example: the third entry, i = 2,
            // gives code 12 and opens trade.
            if (c != null && c == GameState.focused && c.id != GameMidlet.player.id) {
                cmds.addElement(new Command(Strings.info, 2, c.id));
                names = Strings.playerMenu;
                base = 10;
            } else {
                // Otherwise the screen's own menu command comes first and the codes start at 0.
                cmds.addElement(screen.menuCommand);
            }
            for (int i = 0; i < names.length; ++i) {
                cmds.addElement(new Command(names[i], new ContinueAction(screen, base + i)));
            }
            Game.popupMenu.show(cmds, 0);
            break;
        }
        case 0: screen.buildTabs(); break;
        case 1: screen.showLegend(); break;
        // Codes 2, 4 and 5 ask the server for lists 4, 1 and 2; the reply is handled elsewhere.
        case 2: net.requestList(4); break;
        case 3:
            // Returns to the previous view, then enters the ScreenStack screen; codes with no case
            // do nothing.
            CityMapScreen.returnToPrevious();
            ScreenStack.getInstance().onEnter();
            break;
        case 4: net.requestList(1); break;
        case 5: net.requestList(2); break;
        case 6: screen.buildRouteList(); break;
        case 7: screen.openSetup(); break;
        case 10: screen.showCityInfo(); break;
        case 11: CityMapScreen.issueCityOrder(); break;
        case 12: CityMapScreen.openTrade(); break;
        case 13: CityMapScreen.leaveCity(c); break;
        case 14: CityMapScreen.sendCityOrder(0); break;
        case 15: CityMapScreen.confirmAction(); break;
        case 16: CityMapScreen.openMenu(c.groupId); break;
        case 17: screen.buildTradeList(); break;
        }
    }
}

/*
 * Changes state by the world map's selected index, then toasts that level's name.
 */
package unnamed;

import main.Game;

final class LevelSelectAction implements Action {
   LevelSelectAction(CityMapScreen screen) {
   }

   public final void execute() {
      String prefix = Strings.levelPrefix;
      // Index 0 picks state 11, 1 to 6 state 9, 7 state 10; other indices change nothing but still
      // toast.
      switch(WorldMapScreen.getInstance().selectedIndex) {
      case 0:
         ScreenManager.getInstance().changeState(11);
         break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         ScreenManager.getInstance().changeState(9);
         break;
      case 7:
         ScreenManager.getInstance().changeState(10);
      }

      Game.showToast(String.valueOf(prefix) + Strings.levelNames[WorldMapScreen.getInstance().selectedIndex] + "...");
   }
}

package unnamed;

import main.Engine;

final class LevelSelectAction implements Action {
   LevelSelectAction(CityMapScreen screen) {
   }

   public final void execute() {
      String prefix = Strings.levelPrefix;
      switch(SelectionState.getInstance().selectedIndex) {
      case 0:
         ScreenManager.getInstance().showScreen(11);
         break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         ScreenManager.getInstance().showScreen(9);
         break;
      case 7:
         ScreenManager.getInstance().showScreen(10);
      }

      Engine.showToast(String.valueOf(prefix) + Strings.levelNames[SelectionState.getInstance().selectedIndex] + "...");
   }
}

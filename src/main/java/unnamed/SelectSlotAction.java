package unnamed;

import main.Engine;

final class SelectSlotAction implements Action {
   private final byte tier;

   SelectSlotAction(ActionMenu menu, byte tier) {
      this.tier = tier;
   }

   public final void execute() {
      LevelEntry entry = (LevelEntry)SelectionState.getInstance().entries.elementAt(SelectionState.getInstance().selectedIndex);
      Engine.closeOverlay();
      CityMapScreen.modeA = entry.id;
      CityMapScreen.modeB = this.tier;
      ScreenManager.getInstance().selectLevel(this.tier, entry.id);
   }
}

/*
 * Closes the overlay, stores the selected entry's id and this action's tier on the city map
 * screen, then passes both to the screen manager's selectLevel.
 */
package unnamed;

import main.Game;

final class SelectSlotAction implements Action {
   private final byte tier;

   SelectSlotAction(ActionMenu menu, byte tier) {
      this.tier = tier;
   }

   public final void execute() {
      LevelEntry entry = (LevelEntry)SelectionState.getInstance().entries.elementAt(SelectionState.getInstance().selectedIndex);
      Game.closeOverlay();
      CityMapScreen.levelId = entry.id;
      CityMapScreen.levelTier = this.tier;
      ScreenManager.getInstance().selectLevel(this.tier, entry.id);
   }
}

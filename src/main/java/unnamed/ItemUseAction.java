/*
 * Menu action passing its stored slot, type and the text box's current text to item use, then
 * popping the screen.
 */
package unnamed;

import main.Game;

final class ItemUseAction implements Action {
   private final int slot;
   private final byte type;

   ItemUseAction(ActionMenu menu, int slot, byte type) {
      this.slot = slot;
      this.type = type;
   }

   public final void execute() {
      ScreenManager.getInstance().useItem(this.slot, this.type, Game.textBox.getText());
      Game.popScreen();
   }
}

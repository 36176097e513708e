/*
 * Menu action holding a title and URL and passing both to the midlet's URL opener when run.
 */
package unnamed;

import main.GameMidlet;

final class OpenUrlAction implements Action {
   private final String title;
   private final String url;

   OpenUrlAction(ActionMenu menu, String title, String url) {
      this.title = title;
      this.url = url;
   }

   public final void execute() {
      GameMidlet.openUrl(this.title, new StringBuffer().append(this.url).toString());
   }
}

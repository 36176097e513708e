package unnamed;

import main.Game;

// a row of a server option list: confirm with the row's text, then send the choice
final class OptionRowAction implements Action {
    private final CityMapScreen screen;
    private final String[] texts;
    private final int index;
    private final int listId;
    private final int param;

    OptionRowAction(CityMapScreen screen, String[] texts, int index, int listId, int param) {
        this.screen = screen;
        this.texts = texts;
        this.index = index;
        this.listId = listId;
        this.param = param;
    }

    public final void execute() {
        Action choice = new OptionAction(screen, listId, param, index);
        if (index < texts.length) {
            Game.showConfirm(texts[index], choice);
        } else {
            choice.execute();
        }
    }
}

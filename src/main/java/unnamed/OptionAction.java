package unnamed;

// a choice from a server list: its list id, parameter and the chosen row
final class OptionAction implements Action {
    private final int listId;
    private final int param;
    private final int index;

    OptionAction(CityMapScreen screen, int listId, int param, int index) {
        this.listId = listId;
        this.param = param;
        this.index = index;
    }

    public final void execute() {
        NetworkClient.getInstance().choose(listId, param, index);
    }
}

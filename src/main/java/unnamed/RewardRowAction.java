/*
 * When the row is chosen, hands the reward row's entry to the screen's onEvent.
 */
package unnamed;

final class RewardRowAction implements Action {
    private final CityMapScreen screen;
    private final RewardEntry entry;

    RewardRowAction(CityMapScreen screen, RewardEntry entry) {
        this.screen = screen;
        this.entry = entry;
    }

    public final void execute() {
        screen.onEvent(entry);
    }
}

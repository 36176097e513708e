package unnamed;

import main.Game;

// confirmed claim; the server answers with the record (applyRecord)
final class ClaimRewardAction implements Action {
    private final RewardEntry entry;

    ClaimRewardAction(CityMapScreen screen, RewardEntry entry) {
        this.entry = entry;
    }

    public final void execute() {
        Game.showLoading();
        NetworkClient.getInstance().claimReward(entry.id);
    }
}

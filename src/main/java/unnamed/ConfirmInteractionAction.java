package unnamed;

// accepted invitation: walk over to the inviter and tell the server (interaction kind 1 = accept)
final class ConfirmInteractionAction implements Action {
    private final CityMapScreen screen;
    private final int cityId;

    ConfirmInteractionAction(CityMapScreen screen, int cityId) {
        this.screen = screen;
        this.cityId = cityId;
    }

    public final void execute() {
        CityMapScreen.selectedCity = GameState.findPlayer(cityId);
        screen.onConfirmChoice();
        NetworkClient.getInstance().requestInteraction(1, cityId);
    }
}

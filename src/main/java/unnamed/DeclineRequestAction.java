/*
 * Answers the given city's request with no by sending its id to the network client.
 */
package unnamed;

final class DeclineRequestAction implements Action {
    private final City city;

    DeclineRequestAction(CityMapScreen screen, City city) {
        this.city = city;
    }

    public final void execute() {
        NetworkClient.getInstance().answerRequest(city.id, false);
    }
}

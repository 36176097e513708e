/*
 * Answers the given city's request with yes by sending its id to the network client.
 */
package unnamed;

final class AcceptRequestAction implements Action {
    private final City city;

    AcceptRequestAction(CityMapScreen screen, City city) {
        this.city = city;
    }

    public final void execute() {
        NetworkClient.getInstance().answerRequest(city.id, true);
    }
}

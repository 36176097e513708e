package unnamed;

final class SubmitAction implements Action {
    private final Offer offer;

    SubmitAction(FarmScene scene, Offer offer) {
        this.offer = offer;
    }

    public final void execute() {
        RequestSender.getInstance().submit(offer, 2);
    }
}

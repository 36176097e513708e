package unnamed;

// "Buy this?" answered yes: one more for coins
final class BuyConfirmCallback implements Action {
    private final short id;

    BuyConfirmCallback(FarmScene scene, short id) {
        this.id = id;
    }

    public final void execute() {
        FarmRequests.getInstance().buy(id, 1, 1);
    }
}

package unnamed;

final class SendStateAction implements Action {
    private final Slot slot;

    SendStateAction(FarmScene scene, Slot slot) {
        this.slot = slot;
    }

    public final void execute() {
        RequestSender.getInstance().sendState(FarmScene.target, this.slot.state);
    }
}

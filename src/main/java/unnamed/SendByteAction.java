/*
 * Executing sends the stored byte through FarmRequests for the current farm.
 */
package unnamed;

final class SendByteAction implements Action {
    private final byte value;

    SendByteAction(FarmScene scene, byte value) {
        this.value = value;
    }

    public final void execute() {
        // currentFarmId is read on each call, not captured at construction.
        FarmRequests.getInstance().sendAction(FarmScene.currentFarmId, this.value);
    }
}

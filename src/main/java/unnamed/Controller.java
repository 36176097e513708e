/*
 * request builds a packet of the given type and show sends it, so request must come first. open
 * shows the loading indicator and changes the ScreenManager state; openHome uses state 8.
 */
package unnamed;

import main.Game;

public class Controller {
    protected Packet packet;

    public void request(byte type) {
        packet = new Packet(type);
    }

    public void show() {
        NetClient.send(packet);
    }

    public void open(int state) {
        Game.showLoading();
        ScreenManager.getInstance().changeState(state);
    }

    public void openHome() {
        open(8);
    }
}

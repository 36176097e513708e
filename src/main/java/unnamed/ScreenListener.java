package unnamed;

// the game screen that takes the lines typed in the chat screen
public interface ScreenListener {
    void handleMessage(String msg);
}

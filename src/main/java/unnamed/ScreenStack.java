/*
 * A single chat screen that shows the chat history bottom-up, lets the player type a line for the
 * area or for one conversation partner, and queues request dialogs answered front-first. The soft
 * keys depend on the queue: with a dialog waiting they are its OK and cancel labels, otherwise
 * write and back, so updateCommands must rerun after each queue change. Typed text arrives through
 * onCommand id 100 and goes either to the listener or as a private message.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.Game;

// the chat screen: the chat history, a line to write (to the area, or to one player in a conversation),
// and the queued request dialogs, answered one after the other
public final class ScreenStack extends BaseScreen {
    public static ScreenStack chatScreen;
    public Vector history = new Vector();
    private Vector dialogs = new Vector();
    private BaseScreen returnScreen;
    private ScreenListener listener;
    private int partnerId = -1;
    private String partnerName;
    private Command writeCommand = new Command(Strings.writeLabel, 0);
    private Command backCommand = new Command(Strings.back, 1);
    private Command okCommand = new Command(null, 2);
    private Command cancelCommand = new Command(null, 3);

    public static ScreenStack getInstance() {
        if (chatScreen == null) {
            chatScreen = new ScreenStack();
        }
        return chatScreen;
    }

    public ScreenStack() {
        // Area lines typed here are handed to the city map screen; the commands are set at once
        // for the empty queue.
        listener = CityMapScreen.getInstance();
        updateCommands();
    }

    public final void setReturnScreen(BaseScreen screen) {
        returnScreen = screen;
    }

    public final void openConversation(int id, String name) {
        partnerId = id;
        partnerName = name;
        onEnter();
    }

    public final void addDialog(RequestDialog dialog) {
        dialogs.addElement(dialog);
        // An urgent dialog pulls the player into this screen from wherever they are, closing any
        // popup menu and remembering that screen so back can return to it.
        if (dialog.urgent && Game.currentScreen != this) {
            Game.popupMenu.visible = false;
            returnScreen = Game.currentScreen;
            onEnter();
        }
        updateCommands();
    }

    public final void onEnter() {
        // Entering clears BaseScreen's count of dialogs waiting.
        BaseScreen.pendingDialogs = 0;
        updateCommands();
        super.onEnter();
    }

    private void updateCommands() {
        if (dialogs.size() > 0) {
            RequestDialog d = (RequestDialog) dialogs.elementAt(0);
            okCommand.label = d.ok.label;
            cancelCommand.label = d.cancel.label;
            leftCommand = okCommand;
            middleCommand = null;
            rightCommand = cancelCommand;
        } else {
            leftCommand = null;
            middleCommand = writeCommand;
            rightCommand = backCommand;
        }
    }

    public final void onCommand(int id, int arg) {
        if (id == 0) {
            // The text box is titled with the area chat title, or with the partner's name in a
            // conversation.
            Game.textBox.showTextBox(partnerId == -1 ? Strings.chatTitle : partnerName, 100, 0);
        } else if (id == 1) {
            // Back ends any conversation, so the next visit is area chat, then returns to the
            // remembered screen or closes the overlay when none was stored.
            partnerId = -1;
            if (returnScreen != null) {
                returnScreen.onEnter();
            } else {
                Game.closeOverlay();
            }
        } else if (id == 2 || id == 3) {
            // The front dialog is removed and the soft keys refreshed before its OK or cancel
            // action runs, so an action that queues another dialog finds the queue already
            // updated.
            RequestDialog d = (RequestDialog) dialogs.elementAt(0);
            dialogs.removeElementAt(0);
            updateCommands();
            (id == 2 ? d.ok : d.cancel).execute();
        } else if (id == 100) {
            // The text is read before popScreen; area lines go to the listener whatever they hold,
            // private lines are sent only when not blank.
            String text = Game.textBox.getText();
            Game.popScreen();
            if (partnerId == -1) {
                listener.handleMessage(text);
            } else if (text.trim().length() > 0) {
                ScreenManager.getInstance().sendPrivate(partnerId, text);
            }
        }
    }

    public final void paint(Graphics g) {
        Game.resetClip(g);
        Game.background.fill(g);
        int lh = Metrics.fontHeight + 2;
        Game.font.drawString(g, partnerId == -1 ? Strings.chatTitle : partnerName, Game.centerX, 2, 2);
        int y = Game.screenHeight - Game.barHeight - 2;
        // History is drawn newest first, upward from just above the bar, each entry wrapped to
        // screen width with its lines laid bottom to top; drawing stops once y no longer clears
        // two line heights, leaving room for the title.
        for (int i = history.size() - 1; i >= 0 && y > 2 * lh; --i) {
            Vector lines = Popup.wrap((String) history.elementAt(i), Game.screenWidth - 8);
            for (int j = lines.size() - 1; j >= 0 && y > 2 * lh; --j) {
                y -= lh;
                Game.smallFont.drawString(g, (String) lines.elementAt(j), 4, y, 0);
            }
        }
        // Only the front dialog is painted, over the history.
        if (dialogs.size() > 0) {
            ((RequestDialog) dialogs.elementAt(0)).paint(g);
        }
        super.paint(g);
    }
}

/*
 * Runs the map screen where the local player and other City entities move, interact and trade, and
 * answers the server callbacks that drive it. enterCity loads or reuses a map and fills GameState
 * with the entities it receives, while addEvent, applyPlayerAction and linkPlayers keep those
 * entities moving, posing and paired. update, tick and paint run each frame: they choose the
 * soft-key commands, animate overlays and slide queued messages in from the right edge. Several
 * builders fill DialogScreen tabs with item, equipment, stats and reward rows. Static fields such
 * as selectedCity, selectedAction, pendingMode and previewCity carry choices between calls, so
 * setPendingAction or startTravel must run before buildTargetList, openRoute or dispatchPending
 * read them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.Game;
import main.GameMidlet;

/**
 * getInstance creates the shared instance lazily, but the public constructor also builds and works
 * on unshared copies. ScreenListener lets server callbacks such as enterCity and applyStats land
 * here.
 */
public final class CityMapScreen extends BaseScreen implements ScreenListener {
    
    /**
     * Set only by getInstance on first use. Static code such as onMenuAction and openRoute reaches
     * the screen through getInstance.
     */
    public static CityMapScreen instance;
    
    /**
     * enterCity and loadMapData write this field. resetAction later asks the server for the same
     * map type again.
     */
    public static byte currentCityType;
    public static byte slotIndex;

    public static Image markerImage;
    public static Sprite mapLayer;

    private Command cancelCommand;
    public Command continueCommand;
    public Command menuCommand;
    private Command listCommand;
    private Command infoCommand;
   
    /**
     * -1 means no pending action. setPendingAction refuses a new one until onBack or resetAction
     * sets it back to -1. buildTargetList and openRoute group values 1 and 6, and 2 and 7, into
     * two-tab lists.
     */
    public static byte selectedAction = -1;
    /**
     * Most interaction methods return early while this is null. enterCity clears it both before
     * and after it loads entities.
     */
    public static City selectedCity;
    /**
     * startTravel writes this field after it requests the state change, and dispatchPending turns
     * it into a screen number. onBack sets it back to -1.
     */
    public static byte pendingMode = -1;
    public static Image progressImage;
    /**
     * update and paintOverlays update and draw these in order every frame. enterCity empties the
     * vector on a same-map reentry, and removeCity takes out the overlay for a removed entity.
     */
    public static Vector overlays = new Vector();
    public static int pendingMapId = -1;
    public static Vector routeNodes;
    public static Vector pendingRoutes;
    public static int targetCityId = -1;
    
    static byte[] tierLimits = new byte[]{10, 4, 3, 5};
    
    /**
     * Holds the messages waiting to be shown. Only the head is drawn, and messageTimer counts down
     * from messageDelay once per update before the head is dropped.
     */
    private Vector messageQueue = new Vector();
    private int messageTimer;
    private int messageDelay = 60;
    
    /**
     * initMap does nothing while this is false. loadMap, while it is false, sends the game to
     * state 9 instead of building the world map.
     */
    public boolean ready = true;

    public static byte levelId;
    public static byte levelTier;
    /**
     * Taken as-is from the extras argument of loadMapData.
     */
    public static short[] tileIndex;
    /**
     * A separate City used only to preview equipment. buildTargetList and applyItemSwap rebuild it
     * with fresh ItemSlot copies, so the preview never changes the real player's slots.
     */
    public static City previewCity;

    /**
     * Rebuilds the commands before the base enter runs, so the soft-key labels follow the current
     * Game.inputMode and Game.hasSoftLabels.
     */
    public final void onEnter() {
        buildMenus();
        super.onEnter();
    }
    
    public static CityMapScreen getInstance() {
        if (instance == null) {
            instance = new CityMapScreen();
        }
        return instance;
    }

    /**
     * cancelCommand is the default left key. In pointer input modes (inputMode above 0) with no
     * popup, continueCommand takes the left key instead. continueCommand is labelled select or
     * back only when the device shows soft labels, and is empty otherwise. infoCommand uses id 2,
     * which onCommand handles by viewing selectedCity.
     */
    public final void buildMenus() {
        this.cancelCommand = new Command(Strings.back, new LeftMenuAction(this));
        this.leftCommand = this.cancelCommand;
        this.menuCommand = ActionBar.getInstance().createCommand(Strings.actions, new ActionsMenuAction(this), 15);
        this.continueCommand = new Command(Game.hasSoftLabels ? (Game.inputMode == 0 ? Strings.select : Strings.back) : "", new ContinueAction(this));
        if (Game.inputMode > 0 && Game.popup == null) {
            this.leftCommand = this.continueCommand;
        }
        this.listCommand = new Command(Strings.close, new CloseRouteAction(this));
        this.infoCommand = new Command(Strings.info, 2);
    }

    public CityMapScreen() {
        buildMenus();
    }
    
    /**
     * Clears both pending selections first, so the next setPendingAction is accepted. If the game
     * is already in state 8 the world map is built at once; otherwise the state change is
     * requested and the map loads later.
     */
    public final void onBack() {
        Game.showLoading();
        selectedAction = -1;
        pendingMode = -1;
        if (GameMidlet.state == 8) {
            this.loadMap();
        } else {
            ScreenManager.getInstance().changeState(8);
        }
    }

    /**
     * Records the current screen on ScreenStack as the one to return to once that stack closes.
     */
    protected static void returnToPrevious() {
        ScreenStack.getInstance().setReturnScreen(Game.currentScreen);
    }

    /**
     * Marks the player busy and pairs the player with the selection as mode 1, code 100, duration
     * -1. In linkPlayers that puts both into action -2 and leaves needsPlacement unchanged,
     * because the duration is -1.
     */
    protected final void onConfirmChoice() {
        if (selectedCity == null) {
            return;
        }
        GameMidlet.player.busy = true;
        linkPlayers(1, GameMidlet.player.id, selectedCity.id, 100, -1);
    }

    /**
     * Sends interaction kind 0 for the selected entity, and nothing when there is no selection.
     */
    protected static void issueCityOrder() {
        if (selectedCity != null) {
            NetworkClient.getInstance().requestInteraction(0, selectedCity.id);
        }
    }

    /**
     * Loading is hidden on every path, even when the id is unknown. Option 0 asks for confirmation
     * with the entity's name between the prefix and suffix strings. Option 1 stores the id in
     * targetCityId and moves to state 11. Other option values are ignored.
     */
    public final void showCityOption(byte option, int cityId) {
        Game.hideLoading();
        NamedEntity city;
        if ((city = GameState.findPlayer(cityId)) == null) {
            return;
        }
        if (option == 0) {
            Game.showConfirm(new StringBuffer(String.valueOf(Strings.confirmPrefix)).append(city.name).append(". ").append(Strings.confirmSuffix).toString(), 
            new ConfirmInteractionAction(this, cityId));
        } else if (option == 1) {
            targetCityId = cityId;
            ScreenManager.getInstance().changeState(11);
            Game.showLoading();
        }
    }

    /**
     * Opens a conversation keyed by the selected entity's id and name. Because the return screen
     * is set to this screen, closing the conversation comes back to the map.
     */
    protected final void showCityInfo() {
        ScreenStack.getInstance().openConversation(selectedCity.id, selectedCity.name);
        ScreenStack.getInstance().setReturnScreen(this);
    }

    /**
     * Lists the shop items open to the selected entity. An item with parentIndex of 0 or more
     * takes its faction from that parent entry, and otherwise uses its own. Rows are numbered only
     * as they are accepted, so indexes stay contiguous.
     */
    protected final void buildTradeList() {
        if (selectedCity == null) {
            return;
        }
        Vector tradeItems = new Vector();
        int idx = 0;
        for (int i = 0; i < ItemDatabase.items.length; ++i) {
            if (ItemDatabase.items[i] == null || ItemDatabase.items[i].parentIndex == -2) continue;
            Item item = ItemDatabase.items[i];
            
            int ownerTeam;
            // Example: an item with parentIndex 5, where entry 5 has faction 2, is treated as
            // faction 2. If the selected entity has faction 1 the item is skipped; if entry 5 had
            // faction 0 it would be kept.
            if (item.parentIndex >= 0) {
                ownerTeam = ((FactionItem)ItemDatabase.items[item.parentIndex]).faction;
            } else {
                ownerTeam = ((FactionItem)item).faction;
            }
            
            // An item is skipped if neither price is positive, if it belongs to another faction
            // (faction 0 counts for everyone), or if its category is anything but 8 or 3.
            if (item == null || item.prices[0] <= 0 && item.prices[1] <= 0 || 
                selectedCity.faction != ownerTeam && ownerTeam != 0 || 
                8 != item.category && 3 != item.category || 
                item.parentIndex <= -2) continue;
                
            tradeItems.addElement(new ShopItemRow(this, Strings.buy, new BuyItemAction(this, item), item, idx));
            ++idx;
        }
        // onEnter runs before setTabs so the dialog is active when its tabs are replaced. The two
        // currency rows are appended after the item rows, with indexes continuing from idx, and
        // layout runs last so every row is measured.
        DialogScreen.getInstance().onEnter();
        DialogScreen.getInstance().setTabs(new String[]{Strings.shopTitle}, new Vector[]{tradeItems}, null);
        String[] amounts = new String[]{"10.000", "2.000"};
        // j picks both the currency and the label in amounts, so the row for currency 0 shows the
        // first string and the row for currency 1 the second.
        for (int j = 0; j < 2; ++j) {
            CurrencyRow entry = new CurrencyRow(this, Strings.buy, 15, j, j, idx, amounts);
            DialogScreen.getInstance().tabs[DialogScreen.selectedTab].addElement(entry);
        }
        DialogScreen.getInstance().layout();
    }

    /**
     * On map 25, or with no route nodes, the popup shows only the close command and no icon array.
     * Otherwise each route gets a command with id 2 and its index as argument, plus a matching
     * icon. The close command always comes last, at position routeNodes.size().
     */
    protected final void buildRouteList() {
        Vector cmds = new Vector();
        short[] icons = null;
        if (GameState.mapId != 25 && routeNodes != null && routeNodes.size() > 0) {
            icons = new short[routeNodes.size()];
            for (int i = 0; i < routeNodes.size(); ++i) {
                RouteEntry re = (RouteEntry)routeNodes.elementAt(i);
                icons[i] = (short)re.value;
                cmds.addElement(new Command(re.label, 2, i));
            }
        }
        cmds.addElement(this.listCommand);
        Game.popupMenu.showWithIcons(cmds, 0, icons);
    }

    /**
     * Applies the action to the local player first, then reports it through OrderManager.
     */
    public static void setOwnAction(byte action) {
        GameMidlet.player.setAction(action);
        OrderManager.getInstance().sendState(action);
    }

    /**
     * Sends the pose offset by 100 so receivers can tell it apart from an action; pose 3 goes out
     * as 103. Resetting lastPose and frame restarts the animation. applyPlayerAction takes a byte,
     * so it reads the value back as a pose only for poses 0 to 27.
     */
    public static void setOwnPose(int pose) {
        GameMidlet.player.setPose(pose);
        GameMidlet.player.lastPose = GameMidlet.player.pose;
        GameMidlet.player.frame = 0;
        OrderManager.getInstance().sendState(pose + 100);
    }

    /**
     * Ids not found in GameState are ignored. Example: value 103 becomes pose 3 with its animation
     * restarted, while value 12 is set as an action.
     */
    public static void applyPlayerAction(int playerId, byte action) {
        City city;
        if ((city = GameState.findPlayer(playerId)) != null) {
            // values from 100 up carry a pose instead of an action
            if (action >= 100) {
                city.setPose(action - 100);
                city.lastPose = city.pose;
                city.frame = 0;
            } else {
                city.setAction(action);
            }
        }
    }

    /**
     * Tab i is given command id i + 7, and its TabAction receives i.
     */
    protected final void buildTabs() {
        Vector tabCmds = new Vector();
        for (int i = 0; i < Strings.tabNames.length; ++i) {
            tabCmds.addElement(ActionBar.getInstance().createCommand(Strings.tabNames[i], new TabAction(this, i), i + 7));
        }
        ActionBar.getInstance().showMenu(tabCmds);
    }
    
    /**
     * Called once per frame. It picks the soft-key commands, advances the overlays and counts down
     * the message timer. The focus command is labelled with the focused City's name, cut to 8
     * characters plus "..", so a name such as "Marketplace" becomes "Marketpl..".
     */
    public final void update() {
        Game.mapView.update();
        if (Game.inputMode == 0 && GameState.focused != null) {
            // The info key appears only for a selection whose id is above 2000000000 while the
            // focused widget is not in state 5. showMessage uses the same id threshold to pick the
            // bubble style and to skip the chat history.
            if (selectedCity != null && GameState.focused.state != 5 && selectedCity.id > 2000000000) {
                this.rightCommand = this.infoCommand;
            } else {
                this.rightCommand = null;
            }
            this.middleCommand = GameState.focusCommand;
            if (GameState.focused.state == 0) {
                this.middleCommand.label = ((City)GameState.focused).name;
                if (this.middleCommand.label.length() > 8) {
                    this.middleCommand.label = new StringBuffer(String.valueOf(this.middleCommand.label.substring(0, 8))).append("..").toString();
                }
            }
        }
        // Clears the middle and right keys only when the middle key is still the focus command, so
        // commands set by other code stay in place.
        if (GameState.focused == null && this.middleCommand == GameState.focusCommand) {
            this.middleCommand = null;
            this.rightCommand = null;
        }
        // Without a right command, in key mode and with no popup, the right key becomes
        // continueCommand. Any popup removes the right key.
        if (rightCommand == null && Game.inputMode == 0 && Game.popup == null) {
            this.rightCommand = continueCommand;
        } else if (Game.popup != null) {
            this.rightCommand = null;
        }
        // The left key is restored only when something cleared it, as enterCity does while guide
        // popups are enabled.
        if (this.leftCommand == null && Game.popup == null) {
            this.leftCommand = Game.inputMode == 0 ? this.cancelCommand : this.continueCommand;
        }
        if (overlays.size() > 0) {
            for (int i = 0; i < overlays.size(); ++i) {
                Overlay ov = (Overlay)overlays.elementAt(i);
                ov.update();
            }
        }
        // Each message stays for messageDelay updates (60). When the timer reaches 0 the head is
        // removed, and the timer restarts only if more messages are waiting; otherwise it stays at
        // 0 so addMessage will start it again.
        if (this.messageTimer > 0) {
            this.messageTimer--;
            if (this.messageTimer == 0) {
                if (this.messageQueue.size() > 0) {
                    this.messageQueue.removeElementAt(0);
                }
                if (this.messageQueue.size() > 0) {
                    this.messageTimer = this.messageDelay;
                }
            }
        }
    }

    /**
     * A press inside the top strip is consumed, by clearing pointerPressed, so the base tick does
     * not handle it too, and the local player's profile opens. The camera and player keep updating
     * even while a modal popup blocks the base tick.
     */
    public final void tick() {
        if (Game.pointerPressed) {
            if (Game.isPointerIn(0, 0, Game.screenWidth, 0)) {
                Game.pointerPressed = false;
                ScreenManager.getInstance().showPlayer(GameMidlet.player.id);
            }
        }
        if (Game.popup == null || !Popup.modal) {
            super.tick();
        }
        Game.mapView.updateCamera();
        GameMidlet.player.update();
    }

    /**
     * The map and overlays are always drawn. The base screen UI is drawn only when no modal popup
     * covers it.
     */
    public final void paint(Graphics g) {
        this.paintOverlays(g);
        if (Game.popup == null || !Popup.modal) {
            super.paint(g);
        }
    }

    /**
     * Draws in layers from back to front: map, overlays, map labels, the map's top layer, then the
     * sliding message. The clip is reset before and after, so earlier clipping does not cut off
     * these layers.
     */
    public final void paintOverlays(Graphics g) {
        int labelCount;
        Game.resetClip(g);
        Game.mapView.paint(g);
        if (overlays.size() > 0) {
            for (int i = 0; i < overlays.size(); ++i) {
                Overlay ov = (Overlay)overlays.elementAt(i);
                ov.paint(g);
            }
        }
        // The labels appear on maps 10 and 19, or in an active instance. On deviceType 2 the last
        // label is left out. With Metrics.scale 1, label 0 is drawn at x 227 and label 1 at x 299,
        // both at y 60.
        if (GameState.mapId == 10 || GameState.mapId == 19 || GameState.instanceId != -1 && GameState.instanceActive) {
            labelCount = Strings.mapLabels.length;
            if (Game.deviceType == 2) {
                --labelCount;
            }
            for (int i = 0; i < labelCount; ++i) {
                Game.smallFont.drawString(g, Strings.mapLabels[i], (179 + i * 72 + 48) * Metrics.scale, 60 * Metrics.scale, 2);
            }
        }
        Game.mapView.paintTop(g);
        Game.resetClip(g);
        if (this.messageQueue.size() != 0) {
            String msg = (String)this.messageQueue.elementAt(0);
            int shifts;
            // shifts is the number of updates since the message started, capped at 10. With
            // screenWidth 240 the message starts at x 240, just off screen, then moves to 120, 60,
            // 30 and so on, reaching 0 after 8 halvings. It is drawn 3 pixels to the right of that
            // x.
            if ((shifts = this.messageDelay - this.messageTimer) > 10) {
                shifts = 10;
            }
            // the message slides in from the right edge as the screen width is halved per tick
            int msgX = Game.screenWidth;
            for (int i = 0; i < shifts; ++i) {
                msgX >>= 1;
            }
            Game.titleFont.drawString(g, msg, msgX + 3, 2, 0);
        }
        Game.resetClip(g);
    }

    /**
     * Id 2 comes from infoCommand and opens the selected entity's profile. Id 0 opens the route
     * list. Id 52 comes from the alert in enterCity and reloads the world map only while the world
     * map screen is current and mapId is -1. Other ids do nothing.
     */
    public final void onCommand(int id, int arg) {
        switch (id) {
            default: {
                break;
            }
            case 2: {
                ScreenManager.getInstance().viewPlayer(selectedCity.id);
                break;
            }
            case 0: {
                this.buildRouteList();
                break;
            }
            case 52: {
                if (Game.currentScreen == WorldMapScreen.instance && GameState.mapId == -1) {
                    Game.showLoading();
                    ScreenManager.getInstance().changeState(8);
                    break;
                }
            }
        }
    }

    /**
     * A slot of -1 means entry was refused: an alert appears with command 52 and nothing else
     * changes. Otherwise music starts, the screen is cleared, the map type and slot are stored,
     * and selection, focus and the local action are reset before the map is reloaded or reused.
     */
    public final void enterCity(byte mapType, byte slot, short x, short y, Vector entities) {
        if (slot == -1) {
            Game.showAlertWithCommand(Strings.enterFailed, 52);
            return;
        }
        Game.music.play(mapType);
        Game.clearScreen();
        currentCityType = mapType;
        slotIndex = slot;
        selectedCity = null;
        GameState.focused = null;
        GameMidlet.player.action = 0;
        // Re-entering the loaded map keeps the map view and only empties overlays, entities and
        // effects before adding the local player back. On maps 14, 15 and 16 this happens only
        // inside an instance. Every other case reloads the map view as mapType + 1, and moves the
        // player to x, y only when the map type changes.
        if (mapType == GameState.mapId && (GameState.instanceId != -1 || (GameState.mapId != 14 && GameState.mapId != 15 && GameState.mapId != 16))) {
            overlays.removeAllElements();
            GameState.entities.removeAllElements();
            GameState.effects.removeAllElements();
            GameState.addPlayer(GameMidlet.player);
        } else {
            GameMidlet.player.needsPlacement = false;
            if (mapType != GameState.mapId) {
                GameMidlet.player.left = x;
                GameMidlet.player.top = y;
            }
            Game.mapView.load(mapType + 1);
        }
        Game.canvas.resetKeys();
        // When this screen is not current, it is entered if TileMenu.stage is 0. Otherwise the
        // stage moves to 2 and the lobby screen is entered instead.
        if (Game.currentScreen != this) {
            if (TileMenu.stage == 0) {
                CityMapScreen.getInstance().onEnter();
            } else {
                TileMenu.stage = 2;
                LobbyScreen.getInstance().onEnter();
            }
        }
        // Widgets in state 0 are City entities. Their target is set to their current position so
        // they do not walk on arrival, and each one except the local player gets its faction and
        // is added. Widgets in state 5 are trade routes, which start where they stand. Widgets in
        // any other state are ignored.
        for (int i = 0; i < entities.size(); ++i) {
            Widget widget = (Widget)entities.elementAt(i);
            if (widget.state == 0) {
                City city = (City)widget;
                city.targetX = city.left;
                city.targetY = city.top;
                city.startFacing = city.facing;
                city.refreshLook();
                if (city.id != GameMidlet.player.id) {
                    updateFaction(city);
                    GameState.addPlayer(city);
                }
                continue;
            }
            if (widget.state == 5) {
                TradeRoute tr = (TradeRoute)widget;
                tr.startX = tr.left;
                tr.startY = tr.top;
                GameState.entities.addElement(tr);
            }
        }
        // A pending spawn sends the spawn target as the move. Otherwise the player's top is nudged
        // down by 1 and the current position is sent. Either send happens only in states 9, 10 and
        // 11, as setPosition checks.
        if (SpawnPoint.pending) {
            CityMapScreen.setPosition(SpawnPoint.target.x, SpawnPoint.target.y, GameMidlet.player.facing);
        } else {
            GameMidlet.player.top++;
            this.refreshPosition();
        }
        // Sends the current pose again so other clients see the player's look once the map is
        // entered.
        setOwnPose(GameMidlet.player.pose);
        if (Game.inputMode == 0 && Game.popup == null) {
            this.leftCommand = this.cancelCommand;
        }
        selectedCity = null;
        // On map 25 the loading indicator stays up. Every other map hides it here.
        if (GameState.mapId != 25) {
            Game.hideLoading();
        }
        Game.canvas.sizeChanged(0, 0);
        // While guide popups are enabled, both side keys are cleared even when no guide applies to
        // this map. update later restores them once Game.popup is null.
        if (Game.popupsEnabled) {
            if (GameState.mapId == 9 && Popup.stage != 0) {
                Game.popup = new Popup();
                Game.popup.guideCity();
            } else if (GameState.mapId == 10) {
                Game.popup = new Popup();
                Game.popup.guideMap();
            } else if (GameState.mapId == 25 && Popup.step > 0) {
                Game.popup = new Popup();
                Game.popup.guideScreen(CityMapScreen.instance);
            }
            this.leftCommand = null;
            this.rightCommand = null;
        }
        if (GameState.mapId == 10) {
            MapHints.getInstance().reset();
            MapHints.getInstance().show();
        }
        // Moves worldState from 0 to 1. Other values are left unchanged.
        if (Game.worldState == 0) {
            Game.worldState = 1;
        }
    }

    /**
     * Sends the current position, requests state 3, and only then records the mode for
     * dispatchPending to read later.
     */
    public final void startTravel(int mode) {
        Game.showLoading();
        this.refreshPosition();
        ScreenManager.getInstance().changeState(3);
        CityMapScreen.pendingMode = (byte)mode;
    }

    public static void openCityMap() {
        NetworkClient.getInstance().requestMap(10, -1);
    }

    /**
     * Turns pendingMode into a screen number. Modes 0 and 1 open screens 3 and 7 when TileMenu is
     * active or deviceType is 0, and screens 21 and 22 otherwise. Example: mode 0 with TileMenu
     * inactive on deviceType 1 opens 21. An unknown mode, including -1, opens screen 0.
     */
    public static void dispatchPending() {
        int screen = 0;
        switch (CityMapScreen.pendingMode) {
            case 0: {
                screen = TileMenu.active || Game.deviceType == 0 ? 3 : 21;
                break;
            }
            case 1: {
                screen = TileMenu.active || Game.deviceType == 0 ? 7 : 22;
                break;
            }
            case 2: {
                screen = 1;
                break;
            }
            case 3: {
                screen = 5;
                break;
            }
            case 4: {
                screen = 21;
                break;
            }
            case 5: {
                screen = 22;
            }
        }
        ScreenManager.getInstance().openScreen(screen);
    }

    /**
     * Only one action can be pending at a time. The id is stored before the change to state 8, so
     * buildTargetList and openRoute can pick their tables from it afterwards.
     */
    public final void setPendingAction(byte actionId) {
        if (selectedAction != -1) {
            return;
        }
        this.refreshPosition();
        Game.showLoading();
        selectedAction = actionId;
        ScreenManager.getInstance().changeState(8);
    }

    /**
     * Outside states 9, 10 and 11 this does nothing: the target is not moved and no move is sent.
     * Inside them the target is set locally and the move goes to the server with the given facing.
     */
    public static void setPosition(int x, int y, int facing) {
        if (GameMidlet.state != 9 && GameMidlet.state != 11 && GameMidlet.state != 10) {
            return;
        }
        GameMidlet.player.targetX = x;
        GameMidlet.player.targetY = y;
        NetworkClient.getInstance().sendMove(x, y, facing);
    }

    /**
     * Sends the player's current coordinates as the target, which stops any walk in progress at
     * its current spot.
     */
    public final void refreshPosition() {
        CityMapScreen.setPosition(GameMidlet.player.left, GameMidlet.player.top, GameMidlet.player.facing);
    }

    /**
     * Moves for the local player are ignored because the player moves itself locally, and unknown
     * ids are dropped. An entity waiting for placement while idle is placed directly at the first
     * reported point. Every event then queues a waypoint and resets pathStep to -1.
     */
    public static void addEvent(int cityId, int x, int y, int facing) {
        City city = GameState.findPlayer(cityId);
        if (cityId == GameMidlet.player.id) {
            return;
        }
        if (city != null) {
            if (city.needsPlacement && city.action == 0) {
                city.needsPlacement = false;
                city.placeAt(x, y);
            }
            // A moveState of -3 is reset to 0 when a new point arrives.
            if (city.moveState == -3) {
                city.moveState = 0;
            }
            city.pathStep = -1;
            city.waypoints.addElement(new GridPoint(x, y, facing));
        }
    }

    /**
     * The new entity starts at the local player's position and is flagged needsPlacement, so its
     * first addEvent places it directly. Any entity already listed with the same id is removed
     * first, which keeps ids unique in GameState.
     */
    public final void assignCity(City city) {
        city.left = GameMidlet.player.left;
        city.top = GameMidlet.player.top;
        updateFaction(city);
        city.refreshLook();
        city.needsPlacement = true;
        City existing = GameState.findPlayer(city.id);
        if (existing != null) {
            GameState.entities.removeElement(existing);
        }
        GameState.addPlayer(city);
    }

    /**
     * Takes the faction from the item that ItemDatabase.findEquipped returns for 50 among the
     * entity's items. If none is found the faction stays unchanged.
     */
    private static void updateFaction(City city) {
        FactionItem fort;
        if ((fort = ItemDatabase.findEquipped(city.items, 50)) != null) {
            city.faction = fort.faction;
        }
    }

    /**
     * The entity is despawned and flagged removed rather than taken out of GameState here, but its
     * overlay is removed from the overlay list at once. Unknown ids are ignored.
     */
    public static void removeCity(int cityId) {
        City city;
        if ((city = GameState.findPlayer(cityId)) != null) {
            city.despawn();
            city.removed = true;
            Overlay overlay = OverlayRegistry.findFor(cityId);
            if (overlay != null) {
                overlays.removeElement(overlay);
            }
        }
    }

    /**
     * Shortcut keys are handled before the base selection, so both see every key.
     */
    public final void onSelect(int key) {
        Shortcuts.getInstance().handle(key, this);
        super.onSelect(key);
    }

    /**
     * Blank input is ignored. Input containing "dmw" anywhere is sent privately to the selection,
     * or dropped when nothing is selected. Input starting with "ptw", when the selection has
     * bubble lines, gets those lines appended: "ptw hi" with lines a and b becomes "ptw hi ( a
     * b).". Any other input goes to public chat.
     */
    public final void handleMessage(String msg) {
        if (msg.trim().equals("")) {
            return;
        }
        int idx = msg.indexOf("dmw");
        if (idx != -1) {
            if (selectedCity != null) {
                ScreenManager.getInstance().sendPrivate(selectedCity.id, msg);
            }
            return;
        }
        
        idx = msg.indexOf("ptw");
        if (idx == 0 && selectedCity != null) {
            String text = msg;
            if (selectedCity.bubble != null && selectedCity.bubble.lines != null) {
                text = new StringBuffer(String.valueOf(text)).append(" (").toString();
                for (int i = 0; i < selectedCity.bubble.lines.length; ++i) {
                    text = new StringBuffer(String.valueOf(text)).append(" ").append(selectedCity.bubble.lines[i]).toString();
                }
                text = new StringBuffer(String.valueOf(text)).append(").").toString();
                
                ScreenManager.getInstance().sendPrivate(selectedCity.id, text);
                return; 
            }
        }

        NetworkClient.getInstance().sendChat(msg);
    }

    /**
     * On maps 24 and 53 speech is not shown at all. An existing bubble is reused with the new
     * text. Ids of 2000000000 and above get bubble style 1 and are left out of the chat history.
     */
    public static void showMessage(int playerId, String text) {
        if (GameState.mapId == 24 || GameState.mapId == 53) {
            return;
        }
        NamedEntity namedEntity;
        if ((namedEntity = GameState.findPlayer(playerId)) == null) {
            return;
        }
        if (namedEntity.bubble == null) {
            namedEntity.bubble = new SpeechBubble(100, text, (byte)(playerId >= 2000000000 ? 1 : 0));
        } else {
            namedEntity.bubble.set(100, text);
        }
        if (playerId < 2000000000) {
            ScreenStack.getInstance().history.add(new StringBuffer(String.valueOf(namedEntity.name)).append(": ").append(text).toString());
        }
    }

    /**
     * Sends command 101 only when the selected entity exists and is idle, meaning action 0.
     */
    protected static void confirmAction() {
        if (selectedCity == null || selectedCity.action != 0) {
            return;
        }
        NetworkClient.getInstance().sendCommand(selectedCity.id, 101);
    }

    /**
     * Opens the purchase dialog with both prices. The gold and gem actions each carry the item and
     * call back into this screen.
     */
    public final void pickGift(int itemId) {
        if (selectedCity == null) {
            return;
        }
        
        FactionItem item = (FactionItem)ItemDatabase.get((short)itemId);
        Game.showPurchase(item.prices[0], item.prices[1], 
                  new FactionGoldPurchaseAction(this, item), 
                  new FactionGemPurchaseAction(this, item), 
                  null);
    }

    /**
     * Sends the command to whichever entity is selected at the time of the call.
     */
    public static void sendCityOrder(int kind) {
        NetworkClient.getInstance().sendCommand(CityMapScreen.selectedCity.id, kind);
    }

    /**
     * Code -1 reports a failure, and the text is shown as a message. Any other code pairs the two
     * entities in mode 1, using the code and duration.
     */
    public final void onTransfer(int fromId, int toId, int code, String text, int duration) {
        if (code == -1) {
            Game.showMessage(text);
        } else {
            this.linkPlayers(1, fromId, toId, code, duration);
        }
    }
    
    /**
     * itemId -1 reports a failure through the message text. A gift the local player sent updates
     * its money: currency 1 through updateMoney, and currency 2 by writing money[2] directly. Both
     * entities are then paired in mode 0, with the item as the code.
     */
    public final void onPromptResult(int fromId, int toId, int itemId, String text, int amount, int currency) {
        if (itemId == -1) {
            Game.showMessage(text);
        } else {
            if (fromId == GameMidlet.player.id) {
                if (currency == 1) {
                    GameMidlet.player.updateMoney(amount);
                } else if (currency == 2) {
                    GameMidlet.player.money[2] = amount;
                }
            }
            this.linkPlayers(0, fromId, toId, itemId, 0);
        }
    }
    
    /**
     * Pairs two entities for an interaction, only when both are known and both are idle (action
     * 0). Otherwise nothing changes. Both record the sender as initiator, and both partnerId
     * fields hold the receiver's id.
     */
    private void linkPlayers(int mode, int fromId, int toId, int code, int duration) {
        
        City from = GameState.findPlayer(fromId);
        City to = GameState.findPlayer(toId);
        
        if (from == null || to == null) {
            return;
        }
        
        if (from.action != 0 || to.action != 0) {
            return;
        }
        from.partnerId = to.id;
        from.initiatorId = from.id;
        to.initiatorId = from.id;
        to.partnerId = to.id;
        // When the local player is the sender, it walks to stand 15 pixels beside the receiver on
        // the same row, on the side it comes from. Example: player left 100 and receiver left 200
        // gives targetX 185.
        if (fromId == GameMidlet.player.id) {
            GameMidlet.player.targetY = to.top;
            boolean fromWest = GameMidlet.player.left < to.left;
            GameMidlet.player.targetX = fromWest ? to.left - 15 : to.left + 15;
            CityMapScreen.setPosition(GameMidlet.player.targetX, to.top, GameMidlet.player.facing);
        }
        // When the local player is the receiver, it stays in place and only its facing is sent:
        // NamedEntity.oppositeFacing if the sender faces 0, and 0 otherwise.
        if (toId == GameMidlet.player.id) {
            CityMapScreen.setPosition(GameMidlet.player.left, GameMidlet.player.top, from.facing == 0 ? NamedEntity.oppositeFacing : 0);
        }
        // In mode 1, code 100 puts both into action -2, and a duration other than -1 also flags
        // both for placement. Codes 101 and 102 set action 12 with the duration, and 102 also
        // posts a message. Code 0 sets action -3 and posts a challenge message. Any other code
        // only resets the receiver's path.
        if (mode == 1) {
            to.pathStep = -1;
            switch (code) {
                case 100: {
                    if (to.action != -2) {
                        to.action = -2;
                    }
                    if (from.action != -2) {
                        from.action = -2;
                    }
                    if (duration != -1) {
                        from.needsPlacement = true;
                        to.needsPlacement = true;
                    }
                    to.duration = (short)duration;
                    from.duration = (short)duration;
                    break;
                }
                case 101: {
                    to.action = 12;
                    from.action = 12;
                    to.duration = (short)duration;
                    from.duration = (short)duration;
                    break;
                }
                case 0: {
                    from.action = -3;
                    to.action = -3;
                    this.addMessage(new StringBuffer(String.valueOf(from.name)).append(" ").append(Strings.challenged).append(to.name).toString());
                    break;
                }
                case 102: {
                    to.action = 12;
                    from.action = 12;
                    to.duration = (short)duration;
                    from.duration = (short)duration;
                    this.addMessage(new StringBuffer(String.valueOf(from.name)).append(" ").append(Strings.buy).append(" ").append(to.name).toString());
                    break;
                }
            }
        } else {
            // Mode 0 is a gift. The sender plays action 9, the receiver plays action 8 and keeps
            // the item id in offerId, which bindFacility reads later.
            from.action = 9;
            to.action = 8;
            to.pathStep = -1;
            to.offerId = code;
            StringBuffer sb = new StringBuffer(String.valueOf(from.name));
            sb = sb.append(" ").append(Strings.gave).append(" ");
            Item gift = ItemDatabase.get((short)code);
            sb = sb.append(gift.name).append(" ");
            sb = sb.append(Strings.giftTo).append(" ");
            sb = sb.append(to.name);
            this.addMessage(sb.toString());
        }
        // Both animations restart from frame 0 so the new action plays from its beginning.
        to.lastPose = to.pose;
        to.frame = 0;
        from.lastPose = from.pose;
        from.frame = 0;
    }


    /**
     * Applies the item stored in offerId. An existing slot of the same slotType gets its item id
     * overwritten, without refreshing the look. With no such slot, a new slot is equipped and the
     * look is refreshed.
     */
    public static void bindFacility(City city) {
        FactionItem facility = (FactionItem)ItemDatabase.get((short)city.offerId);
        ItemSlot slot;
        if ((slot = ItemDatabase.findByType(facility.slotType, city.items)) == null) {
            city.equip(new ItemSlot((short)city.offerId));
            city.refreshLook();
            return;
        }
        slot.itemId = (short)city.offerId;
    }

    /**
     * Null is ignored. Otherwise the entity's data is requested and a waiting message naming it is
     * shown.
     */
    public static void leaveCity(City city) {
        if (city == null) {
            return;
        }
        NetworkClient.getInstance().requestPlayer(city.id);
        Game.showMessage(new StringBuffer(String.valueOf(Strings.pleaseWait)).append(" ").append(city.name).append("  ").append(Strings.accept).toString());
    }
    
    /**
     * Queues an urgent request dialog whose accept and decline actions both keep targetCity. When
     * the chat stack is not on screen, BaseScreen.pendingDialogs is increased so the waiting
     * dialog can be counted.
     */
    public final void confirmDialog(City targetCity, String message) {
        RequestDialog dialog = new RequestDialog(Strings.requestTitle, -2, new Command(Strings.accept, new AcceptRequestAction(this, targetCity)), new Command(Strings.decline, new DeclineRequestAction(this, targetCity)), false);
        dialog.setText(message);
        dialog.urgent = true;
        ScreenStack.getInstance().addDialog(dialog);
        if (Game.currentScreen != ScreenStack.getInstance()) {
            ++BaseScreen.pendingDialogs;
        }
    }

    /**
     * Vibrates first only when asked, then always shows the text.
     */
    public static void showNotice(boolean vibrate, String text) {
        if (vibrate) {
            Alerts.getInstance();
            Alerts.vibrate();
        }
        Game.showMessage(text);
    }

    /**
     * Shows the toast before sending the trade request, and does neither when nothing is selected.
     */
    protected static void openTrade() {
        if (selectedCity != null) {
            Game.showToast(Strings.pleaseWait);
            NetworkClient.getInstance().requestTrade(CityMapScreen.selectedCity.id);
        }
    }

    /**
     * The local player is skipped. For other entities, only the slot that findSlot returns for
     * itemId is removed.
     */
    public static void removeItem(int playerId, int itemId) {
        if (playerId == GameMidlet.player.id) {
            return;
        }
        City city;
        ItemSlot slot;
        if ((city = GameState.findPlayer(playerId)) != null && (slot = ItemDatabase.findSlot(city.items, itemId)) != null) {
            city.items.removeElement(slot);
        }
    }

    /**
     * Hands the values to the stats screen, then opens it with this screen to return to.
     */
    public final void onData(int[] values) {
        StatsScreen.getInstance().setValues(values);
        StatsScreen.getInstance().openFrom(this);
    }

    /**
     * Always stores the list as the bag contents. If the action bar is open, it is only closed;
     * otherwise the bag and equipment dialog opens.
     */
    public final void onList(Vector items) {
        Game.hideLoading();
        GameMidlet.bagItems = items;
        if (ActionBar.getInstance().open) {
            ActionBar.getInstance();
            ActionBar.close();
        } else {
            this.openHud();
        }
    }

    /**
     * Items with slotType -1 are pets. Choosing the current pet removes its entity, and petId is
     * cleared only if that entity was found. Choosing another pet sets it and broadcasts the look.
     * Other items toggle: an existing slot is removed without a look refresh, and a missing one is
     * added with a refresh.
     */
    public static void toggleItem(int playerId, short itemId) {
        City city;
        if ((city = GameState.findPlayer(playerId)) == null) {
            return;
        }
        Item item;
        if ((item = ItemDatabase.get(itemId)).slotType == -1) {
            if (city.petId == itemId) {
                Pet pet;
                if ((pet = GameState.findPet(city.id)) != null) {
                    GameState.entities.removeElement(pet);
                    city.petId = -1;
                }
            } else {
                city.setPet(itemId);
                OrderManager.getInstance().sendLook(city.id);
            }
        } else {
            ItemSlot slot;
            if ((slot = ItemDatabase.findSlot(city.items, itemId)) != null) {
                city.items.removeElement(slot);
            } else {
                city.addItem(new ItemSlot(itemId));
                city.refreshLook();
            }
        }
        // For the local player, an open dialog is rebuilt and the cached bag is dropped so it is
        // fetched again later.
        if (playerId == GameMidlet.player.id) {
            if (Game.currentScreen == DialogScreen.getInstance()) {
                DialogScreen.getInstance().rebuild();
            }
            GameMidlet.bagItems = null;
            Game.hideLoading();
        }
    }

    /**
     * With confirm, the use command is wrapped in a back-labelled command whose action asks before
     * running it. Without confirm, the use command is returned directly.
     */
    public final Command buildItemCommand(Vector items, int kind, int first, boolean confirm) {
        Command actionCmd = new Command(Strings.use, new UseItemAction(this, items, kind, first));
        if (confirm) {
            return new Command(Strings.back, new ConfirmUseAction(this, actionCmd));
        }
        return actionCmd;
    }

    /**
     * Does nothing while the action bar is current. Tab 0 lists the bag in mode 1 and tab 1 the
     * equipment in mode 0. Command index 1 uses the player's worn items as kind 0, and index 0
     * uses the bag as kind 1 behind a confirmation.
     */
    protected final void openHud() {
        City city = GameMidlet.player;
        if (Game.currentScreen == ActionBar.instance) {
            return;
        }
        DialogScreen.getInstance().persistent = true;
        DialogScreen.getInstance().setTabs(new String[]{Strings.bagTitle, Strings.equipmentTitle}, new Vector[]{
            this.buildItemRows(GameMidlet.bagItems, city.id, 1), 
            this.buildEquipRows(city, 0)
        }, null);
        DialogScreen.getInstance().setCommand(this.buildItemCommand(city.items, 0, 0, false), 1);
        DialogScreen.getInstance().setCommand(this.buildItemCommand(GameMidlet.bagItems, 1, 0, true), 0);
        if (Game.currentScreen != DialogScreen.getInstance()) {
            DialogScreen.getInstance().onEnter();
        }
    }
    
    /**
     * Works on a copy so the real entity's item list is never changed. Slots of types 30, 40 and
     * 50, and unknown items, are left out. A pet appears as an extra slot whose durability is 100
     * minus petLevel, so petLevel 30 shows 70.
     */
    public final Vector buildEquipRows(City city, int n) {
        City copy = new City();
        copy.name = city.name;
        copy.setLook(city.getLook());
        copy.id = city.id;
        copy.petId = city.petId;
        copy.petLevel = city.petLevel;
        for (int i = 0; i < city.items.size(); ++i) {
            ItemSlot slot = (ItemSlot)city.items.elementAt(i);
            Item item;
            if ((item = ItemDatabase.get(slot.itemId)) == null || item.slotType == 30 || item.slotType == 40 || item.slotType == 50) continue;
            copy.equip(slot);
        }
        if (copy.petId != -1) {
            ItemSlot slot = new ItemSlot(copy.petId);
            slot.durability = (byte)(100 - copy.petLevel);
            copy.items.addElement(slot);
        }
        return this.buildItemRows(copy.items, copy.id, 0);
    }

    /**
     * Only the local player's rows get a label. Mode 1 is labelled remove, and mode 0 is labelled
     * equip unless the slot type is permanent, in which case the row has no label and so no
     * visible action. Each row carries its position i in the given vector.
     */
    public final Vector buildItemRows(Vector items, int ownerId, int mode) {
        Vector rows = new Vector();
        for (int i = 0; i < items.size(); ++i) {
            ItemSlot slot = (ItemSlot)items.elementAt(i);
            Item item = ItemDatabase.get(slot.itemId);
            String label = null;
            if (ownerId == GameMidlet.player.id && (!ItemDatabase.isPermanent(item.slotType) || mode != 0)) {
                label = mode == 1 ? Strings.remove : Strings.equip;
            }
            rows.addElement(new ItemRow(this, label, new ItemRowAction(this, slot, ownerId, mode, i), slot, i, mode));
        }
        return rows;
    }

    /**
     * Rows are built before the action bar check, so that case simply discards them. The local
     * player gets a single profile tab. Other entities get three tabs, with equipment rows in the
     * third and a stats row added to the info rows.
     */
    public final void showCityDetail(City city, Stats stats) {
        Vector equipRows = new Vector();
        if (city.id != GameMidlet.player.id) {
            equipRows = this.buildEquipRows(city, 0);
        }
        Vector infoRows = new Vector();
        String moneyText = new StringBuffer(String.valueOf(Strings.moneyLabel)).append(Game.formatMoney(GameMidlet.player.money[0], GameMidlet.player.money[2], true)).toString();
        RouteEntry moneyEntry = new RouteEntry(moneyText, Game.smallFont.stringWidth(moneyText));
        Pet pet = GameState.findPet(city.id);
        infoRows.addElement(new ProfileRow(null, new IdleAction(), city, pet, moneyEntry));
        if (GameMidlet.player.id != city.id) {
            infoRows.addElement(this.buildStatsRow(stats));
        }
        if (Game.currentScreen == ActionBar.instance) {
            return;
        }
        DialogScreen.getInstance().persistent = true;
        if (GameMidlet.player.id == city.id) {
            DialogScreen.getInstance().setTabs(new String[]{Strings.profileTitle}, new Vector[1], infoRows);
        } else {
            DialogScreen.getInstance().setTabs(new String[]{Strings.profileTitle, Strings.equipTitle, Strings.profileTitle}, new Vector[]{null, null, equipRows}, infoRows);
        }
        if (Game.currentScreen != DialogScreen.getInstance()) {
            DialogScreen.getInstance().onEnter();
        }
    }

    /**
     * Wraps the stats in a row whose action calls back into this screen.
     */
    private Command buildStatsRow(final Stats stats) {
        return new StatsRow(this, null, new StatsRowAction(this), stats);
    }

    /**
     * Shows a single profile tab holding only the stats row.
     */
    public final void showInfo(final Stats stats) {
        Vector rows = new Vector();
        rows.addElement(this.buildStatsRow(stats));
        DialogScreen.getInstance().persistent = true;
        DialogScreen.getInstance().setTabs(new String[]{Strings.profileTitle}, new Vector[1], rows);
        if (Game.currentScreen != DialogScreen.getInstance()) {
            DialogScreen.getInstance().onEnter();
        }
    }

    /**
     * Fill width is percent of the bar width, clamped to the bar. With a 60-pixel image at scale 1
     * the bar is 56 wide: 50 fills 28, 150 is clamped to 56, and negative values give 0. A base
     * fill, a one-line highlight and an end marker at the fill edge are drawn, with the label on
     * the left and the number on the right.
     */
    public static void drawProgressBar(Graphics g, String label, int x, int y, int percent) {
        g.drawImage(progressImage, x, y + 2, Graphics.TOP | Graphics.HCENTER);
        int barWidth = progressImage.getWidth() - 4 * Metrics.scale;
        int fillWidth = percent * barWidth / 100;
        if (fillWidth > barWidth) {
            fillWidth = barWidth;
        }
        if (fillWidth < 0) {
            fillWidth = 0;
        }
        Game.smallFont.drawString(g, label, x - 32 * Metrics.scale, y + 4 * Metrics.scale - Metrics.fontHeight / 2, 1);
        int barStartX = x - 27 * Metrics.scale;
        int barBaseY = y + 4 * Metrics.scale;
        Painter.fillRect(barStartX, barBaseY - 1, fillWidth, 4 * Metrics.scale, 47084, g);
        Painter.fillRect(barStartX, barBaseY + 1 * Metrics.scale - 1, fillWidth, 1 * Metrics.scale, 8575990, g);
        Painter.fillRect(barStartX + fillWidth, barBaseY - 1, 1, 4 * Metrics.scale, 13379, g);
        Game.smallFont.drawString(g, new StringBuffer(String.valueOf(percent)).toString(), x + 29 * Metrics.scale + Game.smallFont.stringWidth("100"), barBaseY - Metrics.fontHeight / 2, 1);
    }

    /**
     * Builds label, formatted gem count (money[1]) and suffix in that order.
     */
    public static String buildGemsText() {
        return new StringBuffer(String.valueOf(Strings.gemsLabel)).append(Game.formatNumber(GameMidlet.player.money[1])).append(Strings.gemsSuffix).toString();
    }
    
    /**
     * Equal values show nothing. Old 5 and new 7 float "+2" 40 pixels above the player, while 7 to
     * 5 shows "-2", since negative numbers carry their own sign.
     */
    private static void showDelta(int oldVal, int newVal) {
        if (oldVal != newVal) {
            Game.showFloatingText(new StringBuffer(String.valueOf(newVal - oldVal > 0 ? "+" : "")).append(newVal - oldVal).toString(), GameMidlet.player.left, GameMidlet.player.top - 40, -1, 0, -1);
        }
    }

    /**
     * For the local player, a floating difference is shown for each of the six stats and the stats
     * object is then replaced. For anyone else, loading is hidden and the detail dialog opens if
     * the entity is known.
     */
    public final void applyStats(final int playerId, final Stats stats) {
        if (playerId == GameMidlet.player.id) {
            showDelta(GameMidlet.playerStats.level, stats.level);
            showDelta(GameMidlet.playerStats.strength, stats.strength);
            showDelta(GameMidlet.playerStats.agility, stats.agility);
            showDelta(GameMidlet.playerStats.stamina, stats.stamina);
            showDelta(GameMidlet.playerStats.intellect, stats.intellect);
            showDelta(GameMidlet.playerStats.charisma, stats.charisma);
            GameMidlet.playerStats = stats;
            return;
        }
        Game.hideLoading();
        City city;
        if ((city = GameState.findPlayer(playerId)) != null) {
            this.showCityDetail(city, stats);
        }
    }

    /**
     * Keeps only records whose kind matches. Row indexes count within the filtered list, not
     * within ItemDatabase.records.
     */
    public final void showTabbedList(String title, int type) {
        Vector filtered = new Vector();
        for (int i = 0; i < ItemDatabase.records.size(); ++i) {
            RewardEntry entry = (RewardEntry)ItemDatabase.records.elementAt(i);
            if (entry.kind == type) {
                filtered.addElement(entry);
            }
        }
        Vector rows = new Vector();
        for (int i = 0; i < filtered.size(); ++i) {
            RewardEntry entry = (RewardEntry)filtered.elementAt(i);
            rows.addElement(new RewardRow(this, Strings.view, new RewardRowAction(this, entry), entry, i));
        }
        DialogScreen.getInstance().onEnter();
        DialogScreen.getInstance().setTabs(new String[]{title}, new Vector[]{rows}, null);
    }

    /**
     * Asks for confirmation before the claim action runs for that entry.
     */
    protected final void onEvent(final RewardEntry entry) {
        Game.showConfirm(Strings.claimConfirm, new ClaimRewardAction(this, entry));
    }

    /**
     * Unknown record types change nothing. Kind 5 also rebroadcasts the player's look, and the
     * amount goes through updateMoney.
     */
    public static void applyRecord(short type, int amount) {
        Game.hideLoading();
        RewardEntry entry = RewardEntry.find(ItemDatabase.records, type);
        if (entry != null) {
            if (entry.kind == 5) {
                OrderManager.getInstance().sendLook(GameMidlet.player.id);
            }
            GameMidlet.player.updateMoney(amount);
        }
    }

    /**
     * Skipped while a dialog is already showing. Kind 0 without ids lists every priced item of the
     * category; with ids it lists exactly those items in the given order. Category 99 labels rows
     * pick, others view. Any other kind builds one option row per id. The dialog opens only when
     * rows exist, but loading is hidden either way.
     */
    public final void showItemList(byte kind, int category, String title, short[] ids, int listId, String[] names, String[] texts) {
        if (Game.currentScreen == DialogScreen.getInstance()) {
            return;
        }
        Vector items = new Vector();
        Vector rows = new Vector();
        if (kind == 0) {
            if (ids == null || ids.length == 0) {
                for (int i = 0; i < ItemDatabase.items.length; ++i) {
                    Item item;
                    if ((item = ItemDatabase.items[i]) == null) continue;
                    if (item.prices[0] <= 0 && item.prices[1] <= 0) continue;
                    if (category != item.category) continue;
                    items.addElement(item);
                }
            } else {
                for (int i = 0; i < ids.length; ++i) {
                    items.addElement(ItemDatabase.get(ids[i]));
                }
            }
            for (int i = 0; i < items.size(); ++i) {
                Item item = (Item)items.elementAt(i);
                rows.addElement(new CatalogRow(this, category == 99 ? Strings.pick : Strings.view, new CatalogRowAction(this, item, ids, i, category, listId, names), item, ids, i, listId));
            }
        } else {
            for (int i = 0; i < ids.length; ++i) {
                rows.addElement(new OptionRow(this, "", new OptionRowAction(this, texts, i, listId, category), ids, i, names));
            }
        }
        if (rows.size() > 0) {
            DialogScreen.getInstance().onEnter();
            DialogScreen.getInstance().setTabs(new String[]{title}, new Vector[]{rows}, null);
        }
        Game.hideLoading();
    }

    /**
     * The local player is updated directly. Other ids update only if the entity is found.
     */
    public static void setPetLevel(int playerId, byte level) {
        if (playerId == GameMidlet.player.id) {
            GameMidlet.player.petLevel = level;
            return;
        }
        City city;
        if ((city = GameState.findPlayer(playerId)) != null) {
            city.petLevel = level;
        }
    }

    /**
     * Each option's action keeps listId, param and its own index, so the handler knows which entry
     * was picked.
     */
    public final void showOptions(int listId, int param, String title, String[] options) {
        Vector cmds = new Vector();
        for (int i = 0; i < options.length; ++i) {
            cmds.addElement(new Command(options[i], new OptionAction(this, listId, param, i)));
        }
        Game.showChoice(title, cmds);
    }

    /**
     * Unknown ids are ignored.
     */
    public static void setBadge(int playerId, short badge) {
        City city;
        if ((city = GameState.findPlayer(playerId)) != null) {
            city.badge = badge;
        }
    }

    /**
     * The timer starts only when it is idle, so queuing more messages never shortens the one on
     * screen.
     */
    private void addMessage(String msg) {
        this.messageQueue.addElement(msg);
        if (this.messageTimer == 0) {
            this.messageTimer = this.messageDelay;
        }
    }

    /**
     * An empty vector shows nothing. Otherwise each route entry becomes an icon widget in the
     * action bar menu.
     */
    public final void showEntries(Vector entryRoutes) {
        if (entryRoutes.size() == 0) {
            return;
        }
        Vector cmds = new Vector();
        for (int i = 0; i < entryRoutes.size(); ++i) {
            RouteEntry re = (RouteEntry)entryRoutes.elementAt(i);
            cmds.addElement(new IconWidget(this, re.label, new EntryAction(this, re), re));
        }
        ActionBar.getInstance().showMenu(cmds);
    }

    /**
     * The draw list is sorted after the new route is added, so it is drawn in the right order.
     */
    public static void addTrade(byte kind, int routeId, short itemId, int amount, short x, short y) {
        TradeRoute tr = new TradeRoute(kind, itemId, amount);
        tr.setTarget(routeId, x, y);
        GameState.entities.addElement(tr);
        GameState.sort(GameState.drawList);
    }
    
    /**
     * Finds the first state-5 widget with a matching routeId. No match means the amount is
     * dropped.
     */
    public static void updateTrade(final int routeId, final int amount) {
        TradeRoute route = null;
        int j = 0;
        while (j < GameState.entities.size()) {
            Widget w = (Widget)GameState.entities.elementAt(j);
            if (w.state == 5 && ((TradeRoute)w).routeId == routeId) {
                route = (TradeRoute)w;
                break;
            }
            ++j;
        }
        if (route != null) {
            route.setAmount(amount);
        }
    }
    
    /**
     * Creates the listener vector on first use, then appends. Adding the same listener twice keeps
     * both entries.
     */
    public static void registerListener(MapEvent listener) {
        if (GameState.listeners == null) {
            GameState.listeners = new Vector();
        }
        GameState.listeners.addElement(listener);
    }

    /**
     * The buff index restarts at 0 whenever the list is replaced.
     */
    public static void setBuffs(int playerId, Vector buffs) {
        City city;
        if ((city = GameState.findPlayer(playerId)) != null) {
            city.buffs = buffs;
            city.buffIndex = 0;
        }
    }

    public final void initMap() {
        if (!this.ready) {
            return;
        }
        this.ready = true;
        // Index 0 keeps Java's default value 0, so selectedIndex 0 requests map 0, and
        // selectedIndex 3, which loadMap sets, requests map 9. An index of 7 or more would throw
        // ArrayIndexOutOfBoundsException.
        byte[] mapTypes = new byte[7];
        mapTypes[1] = 13;
        mapTypes[2] = 20;
        mapTypes[3] = 9;
        mapTypes[4] = 11;
        mapTypes[5] = 12;
        mapTypes[6] = 17;
        NetworkClient.getInstance().requestMap(mapTypes[WorldMapScreen.getInstance().selectedIndex], -1);
        Game.showLoading();
    }

    /**
     * A player with faction 0 goes to the faction screen, unless a session is busy, in which case
     * nothing happens. When not ready, the game moves to state 9 with tab 0. Otherwise the tileset
     * and bar and marker images load, and the grid resource is read as 26 rows of 34 bytes, 884 in
     * all.
     */
    public final void loadMap() {
        if (GameMidlet.player.faction == 0) {
            if (SessionState.busy) {
                return;
            }
            FactionScreen.getInstance().onEnter();
            Game.hideLoading();
            return;
        }
        // worldState resets to 0 except when the map is opened from the chat or side screen.
        if (Game.currentScreen != ScreenStack.chatScreen && Game.currentScreen != SideScreen.instance) {
            Game.worldState = 0;
        }
        if (!this.ready) {
            ScreenManager.getInstance().changeState(9);
            ScreenManager.getInstance().selectTab((byte)0);
            return;
        }
        
        int tileW = 16 * Metrics.scale;
        GameState.instanceId = -1;
        Loader.begin(Strings.loadingMap);
        
        Sprite map = Sprite.load("ct", tileW, tileW);
        progressImage = Resources.getImage("bar");
        markerImage = Resources.getImage("marker");
        
        Loader.end();
        Vector poi = new Vector();
        byte[] layout = new byte[884];
        int count = 0;
        InputStream input = Resources.open(new StringBuffer(String.valueOf(Strings.basePath())).append("/citiMap").toString());
        try {
            for (int row = 0; row < 26; ++row) {
                for (int col = 0; col < 34; ++col) {
                    layout[row * 34 + col] = (byte)input.read();
                    // the character '1' marks a city on the map grid
                    if (layout[row * 34 + col] == 49) {
                        // Cities are numbered in reading order: the third '1' found gets id 821
                        // and the name Strings.cityNames[2]. cityNames needs at least as many
                        // entries as there are '1' cells in the grid.
                        MapPoint poiObj = new MapPoint();
                        poiObj.col = (byte)col;
                        poiObj.row = (byte)row;
                        poiObj.id = (short)(819 + count);
                        poiObj.name = Strings.cityNames[count];
                        poi.addElement(poiObj);
                        ++count;
                    }
                }
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        GameState.mapId = -1;
        WorldMapScreen.active = true;
        // The row width of 34 and the tile size passed here must match the loop above and the
        // tileset cells.
        WorldMapScreen.getInstance().setup(map, layout, poi, (byte)34, 16 * Metrics.scale, new Command(Strings.select, new LevelSelectAction(this)));
        
        WorldMapScreen.getInstance().listener = new MapPointListener(this);
        // Index 3 selects map 9 when initMap later reads its mapTypes table.
        WorldMapScreen.getInstance().selectedIndex = 3;
        WorldMapScreen.getInstance().onEnter();
        Game.hideLoading();
    }

    /**
     * Three input fields in mode 2, with the first focused. The confirm action keeps the same
     * array so it can be checked with validateNames.
     */
    protected final void openSetup() {
        InputField[] names = new InputField[3];
        for (int i = 0; i < names.length; ++i) {
            (names[i] = new InputField()).setMode(2);
        }
        names[0].setFocused(true);
        Command confirmCmd = new Command(Strings.confirm, new SetupConfirmAction(this, names));
        SetupForm.getInstance().setup(names, Strings.setupTitle, Strings.setupHint, confirmCmd);
        Game.activeForm = SetupForm.getInstance();
    }

    /**
     * Later checks overwrite earlier ones, so the reported error is the last one that fails. An
     * empty field sets its index, the last empty one winning. Fields 1 and 2 differing sets 3, and
     * fields 0 and 1 matching sets 4. With all three empty the result is 4. setupErrors needs
     * entries 0 to 4.
     */
    public static boolean validateNames(final InputField[] names) {
        int errorIdx = -1;
        for (int i = 0; i < 3; ++i) {
            if (names[i].getText().equals("")) {
                errorIdx = i;
            }
        }
        if (!names[1].getText().equals(names[2].getText())) {
            errorIdx = 3;
        }
        if (names[0].getText().equals(names[1].getText())) {
            errorIdx = 4;
        }
        if (errorIdx != -1) {
            Game.showMessage(Strings.setupErrors[errorIdx]);
            return false;
        }
        return true;
    }

    /**
     * Stores the map data, then decodes one tile per byte as a value from 0 to 255. Height is
     * length divided by width, so 1000 bytes at width 34 give 29 rows. The background colour is
     * the tileset's top-left pixel. If nextMap differs from the current instance, the state
     * changes and the map view is not rebuilt.
     */
    public static void loadMapData(byte[] data, byte type, byte nextMap, byte width, Image layerImage, short[] extras, Vector pois, Vector paths) {
        CityMapScreen.tileIndex = extras;
        Game.worldState = 0;
        currentCityType = type;
        GameState.pointsOfInterest = pois;
        GameState.paths = paths;
        InputStream input = new ByteArrayInputStream(data);
        GameState.tiles = new short[data.length];
        GameState.mapWidth = width;
        GameState.mapHeight = (short)(data.length / width);
        GameState.tileset = layerImage;
        if (layerImage != null) {
            int[] rgb = new int[4];
            layerImage.getRGB(rgb, 0, 2, 0, 0, 2, 2);
            GameState.backgroundColor = rgb[0];
        }
        try {
            for (int i = 0; i < GameState.tiles.length; ++i) {
                GameState.tiles[i] = (short)input.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nextMap != GameState.instanceId) {
            ScreenManager.getInstance().changeState(nextMap);
            return;
        }
        Game.mapView.rebuild();
    }

    /**
     * The legend text is shown in a confirmation whose action calls back into this screen.
     */
    public final void showLegend() {
        Game.showConfirm(Strings.legendText, new LegendAction(this));
    }

    /**
     * Clears cached sessions, contacts, entities and messages, and replaces the player and stats
     * with new empty objects. TileMenu goes back to stage 0 and inactive, so the next enterCity
     * enters this screen rather than the lobby.
     */
    public static void resetGame() {
        if (GameMidlet.player.items != null) {
            GameMidlet.player.items.removeAllElements();
        }
        SessionCache.getInstance().clear();
        ContactList.getInstance().clear();
        ContactList.getInstance().reset();
        TileMenu.active = false;
        TileMenu.stage = 0;
        Alerts.pending = null;
        GameState.entities.removeAllElements();
        GameMidlet.player = new City();
        GameMidlet.playerStats = new Stats();
        Game.messages.removeAllElements();
        Selection.getInstance().target = null;
    }

    /**
     * Ids 0 and 1 match the two commands built by openMenu. Ids 3 and 4 come from openRoute and
     * open the target list at tab 0 or tab 1.
     */
    public final void onMenuAction(int id, int arg) {
        switch (id) {
            case 0: {
                OrderManager.getInstance().sendOrder(GameMidlet.player.id);
                Game.showLoading();
                break;
            }
            case 1: {
                GroupManager.getInstance().openGroup();
                break;
            }
            case 2: {
                ScreenManager.getInstance().viewPlayer(arg);
                break;
            }
            case 3: {
                CityMapScreen.getInstance().buildTargetList(GameMidlet.player, 0);
                break;
            }
            case 4: {
                CityMapScreen.getInstance().buildTargetList(GameMidlet.player, 1);
            }
        }
    }

    /**
     * A player already in another group (not -1) goes straight to the group screen. Otherwise a
     * popup offers the order and group commands, ids 0 and 1.
     */
    public static void openMenu(int groupId) {
        GroupManager.getInstance().groupId = (byte)groupId;
        if (GameMidlet.player.groupId != groupId && GameMidlet.player.groupId != -1) {
            GroupManager.getInstance().openGroup();
        } else {
            Vector cmds = new Vector();
            cmds.addElement(new Command(Strings.orderLabel, 0));
            cmds.addElement(new Command(Strings.groupLabel, 1));
            Game.popupMenu.show(cmds, 2);
        }
    }

    /**
     * Lists items the player can pick for selectedAction. Actions 1 and 6 split rows by slot types
     * 10 and 20, actions 2 and 7 by 40 and 50, and any other value uses one catalog tab. An item
     * needs a positive price, a matching or neutral faction and a category equal to
     * selectedAction. Items whose slot type matches no tab are skipped.
     */
    private void buildTargetList(City city, int tab) {
        previewCity = new City();
        previewCity.items = new Vector();
        previewCity.facing = 0;
        previewCity.faction = city.faction;
        previewCity.bodyType = city.bodyType;
        // Copies only item ids into new slots, so equipping the preview leaves the player's own
        // slots untouched.
        for (int i = 0; i < city.items.size(); ++i) {
            ItemSlot slot = new ItemSlot();
            slot.itemId = ((ItemSlot)city.items.elementAt(i)).itemId;
            previewCity.equip(slot);
        }
        byte[] categoryMap = null;
        Vector[] tables;
        String[] tabTitles;
        byte[] counts;
        switch (selectedAction) {
            case 1:
            case 6: {
                categoryMap = new byte[]{10, 20};
                tables = new Vector[2];
                tables[0] = new Vector();
                tables[1] = new Vector();
                tabTitles = new String[]{Strings.slotTab10, Strings.slotTab20};
                counts = new byte[2];
                break;
            }
            case 2:
            case 7: {
                categoryMap = new byte[]{40, 50};
                tables = new Vector[2];
                tables[0] = new Vector();
                tables[1] = new Vector();
                tabTitles = new String[]{Strings.slotTab40, Strings.slotTab50};
                counts = new byte[2];
                break;
            }
            default: {
                tables = new Vector[1];
                tables[0] = new Vector();
                tabTitles = new String[]{Strings.catalogTitle};
                counts = new byte[1];
                break;
            }
        }
        for (int i = 0; i < ItemDatabase.items.length; ++i) {
            if (ItemDatabase.items[i] == null || ItemDatabase.items[i].parentIndex == -2) continue;
            Item item = ItemDatabase.items[i];
            
            int ownerTeam;
            if (item.parentIndex >= 0) {
                ownerTeam = ((FactionItem)ItemDatabase.items[item.parentIndex]).faction;
            } else {
                ownerTeam = ((FactionItem)item).faction;
            }
            
            if (item == null || item.prices[0] <= 0 && item.prices[1] <= 0 || 
                city.faction != ownerTeam && ownerTeam != 0 || 
                selectedAction != item.category || 
                item.parentIndex <= -2) continue;

            if (categoryMap != null) {
                for (int j = 0; j < tables.length; ++j) {
                    if (categoryMap[j] != item.slotType) continue;
                    byte idx = counts[j];
                    tables[j].addElement(new CategoryRow(this, Strings.select, new CategoryRowAction(this, item), item, idx));
                    ++counts[j];
                }
                continue;
            }
            byte idx = counts[0];
            tables[0].addElement(new PlainItemRow(this, Strings.select, new PlainItemRowAction(this, item), item, idx));
            ++counts[0];
        }
        // keepSelection is set before setTabs and selectedTab after it, so the requested tab stays
        // selected when the tabs are replaced. Layout runs last.
        DialogScreen.getInstance().onEnter();
        DialogScreen.keepSelection = true;
        DialogScreen.getInstance().setTabs(tabTitles, tables, null);
        DialogScreen.selectedTab = tab;
        DialogScreen.getInstance().layout();
        Game.hideLoading();
        if (GameState.mapId == 57 && Game.popupsEnabled) {
            Game.popup = new Popup();
            Game.popup.guideDialog(DialogScreen.instance);
        }
    }

    /**
     * Builds the preview with the item in place of every worn item of the same slotType. When
     * nothing of that type is worn, the item is added instead.
     */
    protected static void applyItemSwap(Item item) {
        previewCity = new City();
        previewCity.facing = 0;
        previewCity.items = new Vector();
        boolean swapped = false;
        for (int i = 0; i < GameMidlet.player.items.size(); ++i) {
            ItemSlot slot = new ItemSlot();
            slot.itemId = ((ItemSlot)GameMidlet.player.items.elementAt(i)).itemId;
            Item worn = ItemDatabase.get(slot.itemId);
            if (worn.slotType == item.slotType) {
                slot.itemId = item.id;
                swapped = true;
            }
            previewCity.equip(slot);
        }
        if (!swapped) {
            ItemSlot slot = new ItemSlot();
            slot.itemId = item.id;
            previewCity.equip(slot);
        }
    }

    public static void openItem(int itemId) {
        CityMapScreen.showItemDetail(ItemDatabase.get((short)itemId));
    }

    /**
     * Opens the purchase dialog with the item's two prices and one purchase action per currency.
     */
    public static void showItemDetail(Item item) {
        Game.showPurchase(item.prices[0], item.prices[1], new ItemGoldPurchaseAction(item), new ItemGemPurchaseAction(item), null);
    }
    
    /**
     * The message is always shown, and currency 1 or 2 updates money or gems. Items with
     * parentIndex -2 stop there. Otherwise a worn slot of the same type is overwritten, or a pet
     * is changed if one exists, or else a new slot is equipped. The player then takes pose 11, and
     * a pet-type item with no current pet also refreshes the pet.
     */
    public static void applyResult(short itemId, int amount, byte currency, String text) {
        Game.showMessage(text);
        if (currency == 1) {
            GameMidlet.player.updateMoney(amount);
        } else if (currency == 2) {
            GameMidlet.player.updateGems(amount);
        }
        Item it;
        if ((it = ItemDatabase.get(itemId)).parentIndex != -2) {
            ItemSlot slot;
            if ((slot = ItemDatabase.findByType(it.slotType, GameMidlet.player.items)) != null) {
                slot.itemId = itemId;
            } else if (it.slotType == -1 && GameMidlet.player.petId != -1) {
                GameMidlet.player.setPet(itemId);
                OrderManager.getInstance().sendLook(GameMidlet.player.id);
            } else {
                GameMidlet.player.equip(new ItemSlot(itemId));
                GameMidlet.player.refreshLook();
            }
            GameMidlet.player.setPose(11);
            if (it.slotType == -1 && GameMidlet.player.petId == -1) {
                GameMidlet.player.refreshPet();
                OrderManager.getInstance().sendLook(GameMidlet.player.id);
            }
        }
        GameMidlet.bagItems = null;
    }

    /**
     * Requests the current map type again and clears the pending action, so setPendingAction
     * accepts a new one.
     */
    public static void resetAction() {
        NetworkClient.getInstance().requestMap(CityMapScreen.currentCityType, -1);
        selectedAction = -1;
    }
    
    /**
     * Actions 1 and 6, and 2 and 7, offer two tab commands with ids 3 and 4, which onMenuAction
     * turns into buildTargetList at tab 0 or 1. Any other action opens the single catalog list
     * directly.
     */
    public static void openRoute() {
        Vector cmds = new Vector();
        switch (CityMapScreen.selectedAction) {
            case 1:
            case 6: {
                cmds.addElement(new Command(Strings.slotTab10, 3));
                cmds.addElement(new Command(Strings.slotTab20, 4));
                break;
            }
            case 2:
            case 7: {
                cmds.addElement(new Command(Strings.slotTab40, 3));
                cmds.addElement(new Command(Strings.slotTab50, 4));
                break;
            }
            default: {
                CityMapScreen.getInstance().buildTargetList(GameMidlet.player, 0);
            }
        }
        Game.popupMenu.show(cmds, 2);
    }
}

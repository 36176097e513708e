/*
 * Holds every piece of user-facing text and resource pack name as static constants. Screens and
 * actions read them directly: back and confirm label commands, arrays such as tabNames and
 * statNames are read by index, and the short label pieces are joined into longer lines at run
 * time.
 */
package unnamed;

public final class Strings {
    /**
     * Labels the right command of StatsScreen and WorldMapScreen and the cancel command of
     * TextBox.
     */
    public static final String back = "Back";
    public static final String select = "Select";
    public static final String actions = "Actions";
    public static final String close = "Close";
    public static final String info = "Info";
    /**
     * Labels the OK command of TextBox.
     */
    public static final String confirm = "OK";
    public static final String use = "Use";
    public static final String view = "View";
    public static final String pick = "Pick";
    public static final String buy = "Buy";
    public static final String remove = "Remove";
    public static final String equip = "Equip";
    public static final String accept = "Accept";
    public static final String decline = "Decline";
    /**
     * The trailing space lets a name follow directly.
     */
    public static final String confirmPrefix = "Meet ";
    public static final String confirmSuffix = "Go there now?";
    public static final String shopTitle = "Shop";
    /**
     * TabAction reads these by position: index 2 opens the shop, index 3 the profile, and the rest
     * open the item list with that tab selected.
     */
    public static final String[] tabNames = {"Bag", "Equipment", "Shop", "Profile"};
    public static final String[] mapLabels = {"Red", "Blue", "Green"};
    public static final String enterFailed = "You cannot enter this place now.";
    public static final String challenged = "challenged ";
    public static final String gave = "gave";
    public static final String giftTo = "to";
    public static final String pleaseWait = "Please wait";
    public static final String requestTitle = "Request";
    public static final String bagTitle = "Bag";
    public static final String equipmentTitle = "Equipment";
    public static final String moneyLabel = "Money: ";
    /**
     * Heading drawn at the top of StatsScreen.
     */
    public static final String profileTitle = "Profile";
    public static final String equipTitle = "Worn";
    public static final String gemsLabel = "Gems: ";
    public static final String gemsSuffix = "";
    public static final String claimConfirm = "Claim this reward?";
    public static final String loadingMap = "Loading map...";
    /**
     * Holds the same eight entries as levelNames, but the two arrays are separate, so changing one
     * leaves the other as it is.
     */
    public static final String[] cityNames = {"Arena", "Forest", "Desert", "Swamp", "Mountains", "Coast", "Caves", "Farm"};
    public static final String setupTitle = "New account";
    public static final String setupHint = "Name, password, repeat password";
    /**
     * Five messages, one for each way the account form can be rejected, in the order of the form
     * hint.
     */
    public static final String[] setupErrors = {"Enter a name.", "Enter a password.", "Repeat the password.",
        "The passwords differ.", "Name and password must differ."};
    public static final String legendText = "Map legend: cities are marked, your position blinks. Continue?";
    public static final String orderLabel = "Order";
    public static final String groupLabel = "Group";
    public static final String slotTab10 = "Head";
    public static final String slotTab20 = "Body";
    public static final String slotTab40 = "Hands";
    public static final String slotTab50 = "Feet";
    public static final String catalogTitle = "Catalogue";
    public static final String bankName = "grid";
    public static final String menuLabel = "Menu";
    public static final String loadingText = "Loading...";
    public static final String quantityPrompt = "Quantity";
    public static final String clearLabel = "Clear";
    public static final String selectItemsLabel = "Select items";
    public static final String openLabel = "Open";
    public static final String textPrompt = "Enter text";
    public static final String lockedPrompt = "Password";
    public static final String levelPrefix = "Going to ";
    /**
     * Must stay the same length as any index that is used to read it; it is separate from
     * cityNames.
     */
    public static final String[] levelNames = {"Arena", "Forest", "Desert", "Swamp", "Mountains", "Coast", "Caves", "Farm"};
    public static final String menuPack = "menu";
    public static final String uiPack = "ui";
    public static final String[] tileMenuItems = {"Tables", "Rooms", "Friends", "Ranking", "Home"};

    public static final String edit = "Edit";
    public static final String guideCity = "This is a city area. Walk with the arrows and meet other players. Press FIRE to go on.";
    public static final String guideMap = "This is the world map. Pick a city and press FIRE to travel there.";
    public static final String[] guideSteps = {"This is your farm. Press FIRE to go on.", "Open the shop to buy seeds.", "Plant a seed on a free plot.", "Water the plot and wait for the harvest."};
    public static final String guideShop = "Choose an item from the list and buy it with Select.";

    public static String basePath() {
        return "";
    }
    public static final String connectionLost = "The connection to the server is lost.";
    /**
     * StatsScreen labels bar i with statNames[i] and uses an empty label once i reaches 6, so
     * adding a stat needs a new entry here to be named.
     */
    public static final String chatTitle = "Chat", writeLabel = "Write", exitPrompt = "Leave the city game?", factionTitle = "Choose your side", enterLabel = "Enter", lobbyTitle = "Lobby"; public static final String[] statNames = {"Level", "Strength", "Agility", "Stamina", "Intellect", "Charisma"}, factionNames = {"Red", "Blue", "Green"};
    /**
     * Several arrays are declared on one line; each menu's entries are read by position, so
     * reordering changes which action an item triggers.
     */
    public static final String[] cityMenu = {"Menu", "Map", "Rewards", "Chat", "Market", "Tasks", "Routes", "Account"}, playerMenu = {"Chat", "Invite", "Gift", "Ask to meet", "Challenge", "Greet", "Group", "Shop"}, actionNames = {"Stand", "Sit", "Lie down"}, poseNames = {"Wave", "Dance", "Cheer", "Bow"};
    public static final String[] mapHints = {"Walk with the arrow keys, one tile a step.", "Go near a player and press FIRE to see who it is.", "Open Actions for the shop, the bag and more."};
    /**
     * Prefixes end and suffixes start with the spaces they need, so a number joins directly:
     * soldPrefix + 120 + soldSuffix gives "Sold for 120 coins.".
     */
    public static final String farmImagePack = "farm", noSeedsMessage = "You have no seeds. Buy some in the shop.", firstOptionLabel = "Pay with coins", secondOptionLabel = "Pay with cash", waterLabel = "Water", outOfItemPrefix = "You have no more ", collectLabel = "Collect", noItemsLeftMessage = "No items left.", firstNeedReminder = "Hungry", secondNeedReminder = "Thirsty", alertReminder = "Ready", lowConditionReminder = "Sick", product51Name = "Eggs", product50Name = "Milk", farmNotFoundMessage = "This farm was not found.", buyConfirmPrompt = "Buy this?", landTabTitle = "Land", itemTabTitle = "Items", sellTabTitle = "Sell", notOwnFarmMessage = "This is not your farm.", alreadyHelpedMessage = "You have already helped here.", helpText = "Helped!", leaveFarmPrompt = "Leave the farm?", soldPrefix = "Sold for ", soldSuffix = " coins.", clearConfirmPrompt = "A crop grows here. Clear the plot anyway?", sellLabel = "Sell", seedsLabel = "Seeds: ", priceSep = " / ";
    /**
     * Unit.toString joins these: owner 2, troops 5, flag 0 gives "seat 2, troops 5"; owner -1,
     * troops 3, flag 4 gives "free, troops 3, flag 4".
     */
    public static final String parcelInfo = "Info on parcel ", levelLabel = "Level ", kindLabel = "kind ", ownerLabel = ", owner ", youLabel = "you", castleLabel = ", castle", objectLabel = ", object ", rolledLabel = " threw", toLabel = ", to parcel ", parcelLabel = "Parcel ", landTitle = "Land table ", warTitle = "War table ", playersLabel = " players", freeLabel = "free", seatLabel = "seat ", troopsLabel = ", troops ", flagLabel = ", flag ", routeLabel = "Route ", closedLabel = " closed", tradeLabel = "Trade ", battleLabel = "Battle ", choiceLabel = "Your choice: city ", cityLabel = "City ", goldLabel = "gold ", statusLabel = "status ", reserveLabel = "Troops:"; public static final String[] landMenu = {"Roll dice", "Buy parcel", "Build castle", "Parcel info"}, warMenu = {"Attack", "Route", "Trade", "Troops", "Choose", "Clear city", "New round"}, modeNames = {"placing", "attacking", "trading"};
}

/*
 * Keeps one shared group id, -1 at start. openGroup sends it with a 0 as a GROUP message.
 */
package unnamed;

public final class GroupManager {
    private static GroupManager instance;
    public byte groupId = -1;

    public static GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }

    public final void openGroup() {
        NetworkClient.sendInts(NetListener.GROUP, groupId, 0);
    }
}

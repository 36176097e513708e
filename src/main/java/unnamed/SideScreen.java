package unnamed;

// a screen opened beside the world map; while it is current, loading the world map keeps the ready state
public abstract class SideScreen extends BaseScreen {
    public static SideScreen instance;
}

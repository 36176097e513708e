package unnamed;

// the item chosen for the coop (SetValueAction)
public final class Settings {
    public static int selection = -1;
}

package unnamed;

// the item chosen for the barn (SetValueAction mode 2)
public final class AltSettings {
    public static int selection = -1;
}

package unnamed;

// one of several animals of a kind; leaderId is the first of the kind, which shows the products of all
public final class GroupedBuilding extends Building {
    public int leaderId;
}

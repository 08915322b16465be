/**
 * Pairs a screen with the node holding its state.
 */
public final class Binding {
    public GameScreen owner;
    public WrapperNode state;

    public Binding(GameScreen screen, WrapperNode node) {
        this.owner = screen;
        this.state = node;
    }
}

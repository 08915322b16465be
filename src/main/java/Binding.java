/**
 * Pairs a GameScreen owner with a FlingScreen state in public fields.
 */
public final class Binding {
    public GameScreen owner;
    public FlingScreen state;

    public Binding(GameScreen screen, FlingScreen node) {
        this.owner = screen;
        this.state = node;
    }
}

/**
 * Watches an area for a double tap: two taps less than 500 ms apart inside the area but outside
 * its excluded children send the owner screen the command. GameLayout feeds it the taps.
 */
public final class DoubleTapDetector {
    public StateNode owner;
    public int command;
    public SceneNode area;
    /**
     * The exclusion list starts empty, so the whole area counts until children are added.
     */
    public SceneNodeList exclusions = new SceneNodeList();
    public int lastTap;
    public int previousTap;

    public DoubleTapDetector(StateNode owner, int command) {
        this.owner = owner;
        this.command = command;
    }
}

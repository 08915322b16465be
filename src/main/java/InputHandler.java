/**
 * Presents one screen at a time. The screen on stage leaves first (onPause, then isReady is polled,
 * then release); the next one is then loaded (loadTable, isTableLoaded polled), bound and linked
 * into the session (bindContext, linkTargets), and entered (onUpdate, isEnabled polled, resetState).
 * It steps on the session's ticks while a change is under way, and hands input to the screen once
 * it is shown.
 */
public final class InputHandler extends Observer {
    // Kind of the screen last asked for; screens leaving read it to see where the player goes.
    public int requestedKind;
    // The case picture held for StateController.
    public ButtonState casePicture;
    public StateNode current;
    private StateNode next;
    private short[] lastPoint = new short[2];

    /**
     * Asking for the shown screen again cancels any pending change, unless it is leaving (state
     * 2); then it is queued to come back.
     */
    public final void show(StateNode node) {
        this.requestedKind = node.kind;
        if (node == this.current && node.state != 2) {
            this.next = null;
            return;
        }
        this.next = node;
        StateNode shown = this.current;
        if (shown != null) {
            // An entering (1) or shown (3) screen leaves through onPause; its release waits for a
            // later tick once isReady holds.
            if (shown.state == 1 || shown.state == 3) {
                shown.state = 2;
                shown.onPause();
            } else if (shown.state == 0) {
                // Still loading: it was never linked, so it goes at once.
                shown.release();
                this.current = null;
            }
        }
        // The change goes on from the next tick: the screen that asked for it may still be running
        // (a key handler goes on after it asks for the next screen) and uses what it holds.
        this.register();
    }

    /**
     * Each tick only runs step; time and delta are not used.
     */
    public final void onValue(int time, int delta) {
        this.step();
    }

    private void step() {
        StateNode node = this.current;
        // A leaving screen holds up the change until isReady; release and the next load happen on
        // a later tick.
        if (node != null && node.state == 2) {
            if (!node.isReady()) {
                return;
            }
            node.release();
            node.state = 0;
            this.current = null;
            node = null;
        }
        if (node == null) {
            // Nothing left to show: ticks stop until show registers again.
            if (this.next == null) {
                this.unregister();
                return;
            }
            node = this.next;
            this.current = node;
            this.next = null;
            // The parent is the session current at the moment the screen is taken.
            node.parentNode = clue.appState.session;
            node.loadTable();
        }
        // No return between the phases: a screen whose table is already loaded and which is
        // enabled at once reaches state 3 in one tick.
        if (node.state == 0) {
            if (!node.isTableLoaded()) {
                return;
            }
            node.bindContext();
            node.linkTargets();
            node.state = 1;
            node.onUpdate();
        }
        if (node.state == 1) {
            if (!node.isEnabled()) {
                return;
            }
            node.state = 3;
            // Unregistered first: resetState may already ask for the next screen (show registers).
            this.unregister();
            node.resetState();
        }
    }

    /**
     * Input for the shown screen: key press, release and step (-120, -121, -119, arg = key slot),
     * pointer press, release and drag (-116, -117, -114, arg = packed point); any other event
     * comes from the screen's views.
     */
    public final boolean handleMessage(SceneNode source, int code, int arg) {
        StateNode node = this.current;
        // Input is refused (false) unless the screen is fully shown, so loading or leaving screens
        // get none.
        if (node == null || node.state != 3) {
            return false;
        }
        switch (code) {
            case -120:
                return node.handlesKey(arg);
            case -121:
                return node.handlesRequest(arg);
            case -119:
                return node.handlesAlt(arg);
            case -116: {
                short[] point = {TileHighlighter.unpackX(arg), TileHighlighter.unpackY(arg)};
                node.buffer[0] = point[0];
                node.buffer[1] = point[1];
                // The press point is kept so the next drag reports where it moved from.
                this.lastPoint = point;
                return node.copyBuffer((byte) code, point);
            }
            case -117: {
                short[] point = {TileHighlighter.unpackX(arg), TileHighlighter.unpackY(arg)};
                // A release does not update lastPoint; a later drag starts from the last press or
                // drag point.
                return node.onCommand((byte) code, point);
            }
            case -114: {
                short[] point = {TileHighlighter.unpackX(arg), TileHighlighter.unpackY(arg)};
                short[] previous = this.lastPoint;
                this.lastPoint = point;
                return node.processBuffers((byte) code, previous, point);
            }
            default:
                // forwardEvent runs first, and only handleMessage's result is returned.
                node.forwardEvent(source, code, arg);
                return node.handleMessage(source, code, arg);
        }
    }
}

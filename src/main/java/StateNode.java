/**
 * A screen of the clue MIDlet, made from one frame of the resource pack (kind, resource key).
 * NodeQueue stacks the screens and InputHandler shows the top one through these steps:
 * loadTable, poll isTableLoaded, bindContext, linkTargets, onUpdate (state 1), poll isEnabled,
 * resetState (state 3, the screen takes input); and when it leaves: onPause (state 2), poll
 * isReady, release (state 0).
 */
public class StateNode extends Observer {
    public int kind;
    public int resourceKey;
    public int flags;
    public StateNode nextNode;
    // The group the screen attaches its views to; the presenter sets it before loadTable.
    public Group parentNode;
    public ButtonState host;
    public StreamFrame context;
    // Value 0 of the frame: the group holding the screen's views.
    public Group rootGroup;
    // 0 hidden, 1 entering, 2 leaving, 3 shown.
    public int state;
    // Where the pointer went down; drags are reported against it.
    public short[] buffer = new short[2];
    /**
     * -1 means no depth was set; see setDepth.
     */
    private int depth = -1;
    // Codes of the fire and back soft keys (fire -2: the selected item's command; back -60: pop).
    private int fireCode = -2;
    private int backCode = -60;

    public StateNode(int kind, int resourceKey) {
        this.kind = kind;
        this.resourceKey = resourceKey;
    }

    /**
     * Bits are only OR-ed in; nothing here clears them.
     */
    public final void addFlags(int bits) {
        this.flags |= bits;
    }

    /**
     * Depth given to the root group when it is shown; -1 keeps the depth its frame gives.
     */
    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public void loadTable() {
        // Only starts the fetch; isTableLoaded is then polled until the frame is in.
        this.host = ResourceCache.fetch(this.resourceKey);
    }

    public boolean isTableLoaded() {
        return ResourceCache.isLoaded(this.host);
    }

    /**
     * Binds the loaded frame and shows its first value, the root group, in parentNode;
     * getValue(-1) then reads the values after it in order.
     */
    public void bindContext() {
        this.context = this.host.state;
        // Rebinding restarts the read at value 0, so a screen shown again gets its root group
        // first.
        this.context.valueIndex = 0;
        this.rootGroup = (Group) this.context.getValue(-1);
        // parentNode must be set by now; the root group hangs under it.
        this.rootGroup.attach(this.parentNode);
    }

    /**
     * Starts the per-frame ticks (onValue) while the screen is shown.
     */
    public void linkTargets() {
        this.register();
        if (this.depth >= 0) {
            // Stored as a byte, so a depth above 127 wraps to a negative value.
            this.rootGroup.depth = (byte) this.depth;
        }
    }

    public void onUpdate() {
    }

    /**
     * The enter transition has ended.
     */
    public boolean isEnabled() {
        return true;
    }

    public void resetState() {
    }

    public void onPause() {
    }

    /**
     * The leave transition has ended.
     */
    public boolean isReady() {
        return true;
    }

    public void release() {
        // Ticks stop before the root group and frame are dropped.
        this.unregister();
        // rootGroup and host are checked, so release works after a screen that never finished
        // loading.
        if (this.rootGroup != null) {
            this.rootGroup.attach(null);
            this.rootGroup = null;
        }
        this.context = null;
        if (this.host != null) {
            ResourceCache.release(this.host);
            this.host = null;
        }
    }

    // Application hooks: pause (-61), resume (-62) and exit (-64).
    public void onFinish() {
    }

    public void onPrepare() {
    }

    public void onTick() {
    }

    /**
     * Carries out a command code; the screen codes are InputController's.
     */
    public boolean isInputActive(int code) {
        // The session must be a ClueSession; any other type makes this cast throw.
        return ((ClueSession) clue.appState.session).state.navigator.handleKey(code);
    }

    /**
     * Sets the codes the fire and back keys send; the label ids are for the screens that show
     * their keys (ScrollPanel draws its own).
     */
    public final void setKeys(int fireLabel, int fireCode, int backLabel, int backCode) {
        this.fireCode = fireCode;
        this.backCode = backCode;
    }

    /**
     * The code the fire key sends; a double tap sends it too (command 100).
     */
    public final int fireCode() {
        return this.fireCode;
    }

    public final int backCode() {
        return this.backCode;
    }

    /**
     * Whether soft key i (0 back, 1 fire) may be used now.
     */
    public boolean acceptsInput(int i) {
        return true;
    }

    public boolean handleSoftKey(int i) {
        // Soft key 0 sends the back code, any other the fire code.
        int code = i == 0 ? this.backCode : this.fireCode;
        // A code of 0 leaves the key unused; isInputActive is not called for it.
        return code != 0 && this.isInputActive(code);
    }

    /**
     * Key press by slot (1 up, 2 down, 5 fire, 6 back): fire and back are the soft keys.
     */
    public boolean handlesKey(int slot) {
        if (slot == 5) {
            // acceptsInput is asked first, so a refused key sends no command.
            return this.acceptsInput(1) && this.handleSoftKey(1);
        }
        if (slot == 6) {
            return this.acceptsInput(0) && this.handleSoftKey(0);
        }
        return false;
    }

    public boolean handlesRequest(int slot) {
        return false;
    }

    /**
     * Key step by slot, sent after each press: up and down become the commands 102 and 103.
     */
    public boolean handlesAlt(int slot) {
        if (slot == 1) {
            return this.isInputActive(102);
        }
        if (slot == 2) {
            return this.isInputActive(103);
        }
        return false;
    }

    // Pointer press, release and drag from one point to the next (the press point is in buffer).
    public boolean copyBuffer(byte id, short[] point) {
        return false;
    }

    public boolean onCommand(byte id, short[] point) {
        return false;
    }

    public boolean processBuffers(byte id, short[] from, short[] to) {
        return false;
    }

    /**
     * Told of every event posted by one of the screen's views, before handleMessage: a button
     * that changed (pressed, selected, enabled) is restyled.
     */
    public void forwardEvent(SceneNode source, int code, int arg) {
        StateUpdater.handleEvent(source, code, arg);
    }

    /**
     * An event posted by one of the screen's views: a button let go under the finger (-125 with 0,
     * see ToggleWidget) sends its code, as the fire key sends the selected one's; a code of 0 does
     * nothing.
     */
    public boolean handleMessage(SceneNode source, int code, int arg) {
        // Only a ToggleWidget release (-125 with 0) sends a command; a value of 0 sends none.
        if (code == -125 && arg == 0 && source instanceof ToggleWidget) {
            int value = ((ToggleWidget) source).value;
            return value != 0 && this.isInputActive(value);
        }
        return false;
    }
}

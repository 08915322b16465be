/**
 * A two-choice screen that places two toggles side by side inside a meter group with a background
 * bar, and hands input to a GameLayout helper before its TimedScene base. loadTable creates and
 * prepares the helper and bindContext loads it; linkTargets and every input hook dereference it,
 * so they need loadTable to have run first. Each hook (buffers, keys, requests, alt commands)
 * offers the event to the helper and falls through to the base class only when the helper returns
 * false. forwardEvent keeps the bar under the focused toggle, and resolveKey turns the key -2 into
 * the focused toggle's value.
 */
public final class ChoiceScreen extends TimedScene {

    /**
     * Set in loadTable and nulled in release.
     */
    private GameLayout helper;
    /**
     * Written as a byte into the toggle at context value 5 by linkTargets.
     */
    private int firstValue;
    private int secondValue;
    /**
     * Context index of the CString the helper shows.
     */
    private int promptIndex;

    /** {@inheritDoc} */
    @Override
    public final boolean processBuffers(byte type, short[] input, short[] output) {

        // The helper gets first claim on the buffers; the base class sees them only when the
        // helper declines.
        if (!this.helper.tryCombine(type, buffer, input, output)) {
            if (!super.processBuffers(type, input, output)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final void linkTargets() {
        super.linkTargets();
        StreamFrame root = this.context;
        // read settings
        ToggleWidget firstToggle = (ToggleWidget) root.getValue(5);
        ToggleWidget secondToggle = (ToggleWidget) root.getValue(6);
        // The toggles store bytes, so firstValue and secondValue above 127 wrap to negative
        // values.
        firstToggle.value = (byte) this.firstValue;
        secondToggle.value = (byte) this.secondValue;

        // layout elements
        final ElementGroup group = this.sceneController;
        // Read before the toggles are moved so that select can reapply it once they are placed.
        final int index = this.lastIndex;

        Group meter = (Group) group.childAt(0);
        SceneNode bar = (ActorState) meter.childAt(0);
        SceneNode knob = group.getWidget(0);
        short groupWidth = group.width;
        short knobEdge = knob.width;
        short knobHeight = knob.height;
        short vert = knob.y;
        // update container
        short slotWidth = knobEdge;
        // Centers a container two knob widths wide: groupWidth 240 and knobEdge 60 give x = (240 -
        // 120) / 2 = 60 and width 120.
        meter.setPosition((short) ((groupWidth - knobEdge * 2) / 2), (short) 0);
        meter.setSize((short) (slotWidth << 1), knobHeight);

        group.layout = meter;
        final int itemCount = group.visibleCount;
        int position = 0;
        // layout items
        for (int i = 0; i < itemCount; ++i) {
            ToggleWidget toggle = group.getWidget(i);
            // move into slot
            toggle.attach(meter);
            toggle.setPosition((short) position, vert);

            // The bar starts under the first toggle and takes its width; forwardEvent moves it
            // afterwards.
            if (i == 0) {
                // expand background
                bar.setPosition((short) position, bar.y);
                bar.setSize(toggle.width, bar.height);
            }
            // advance
            position += slotWidth;
            if (toggle.childAt(0) instanceof TextRunLayout) {
                TextRunLayout label = (TextRunLayout) toggle.childAt(0);
                // center
                short y = (short) ((knobHeight - label.height) / 2);
                label.setPosition(label.x, y);
            }
        }
        group.relayout();

        group.select(index, false);

        final CString chain = (CString) root.getValue(this.promptIndex);
        GameLayout h = this.helper;
        h.attach(parentNode);
        h.showAt(chain, 2);
        setKeys(7, -2, 1, -60);
        h.layoutBelow((short) 33);

    }

    /** {@inheritDoc} */
    @Override
    public final boolean isInputActive(int key) {
        // Translates -2 to the focused toggle's value before the base class checks it.
        if (!super.isInputActive(resolveKey(key))) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final void loadTable() {
        super.loadTable();

        // The helper is built here and not in the constructor, so every method that uses it
        // depends on this call.
        this.helper = new GameLayout(this);
        this.helper.prepare();
    }

    /** {@inheritDoc} */
    @Override
    public final void forwardEvent(SceneNode a_sprite, int a_x, int a_vertical) {
        if (a_sprite instanceof ToggleWidget) {
            // move the background bar to the focused item
            ElementGroup bg = this.sceneController;
            ActorState bar = (ActorState) ((Group) bg.childAt(0)).childAt(0);
            // Selection 0 puts the bar at the first toggle's x; any positive selected index puts
            // it at the second toggle's x.
            bar.setPosition(bg.getWidget(bg.selectedIndex > 0 ? 1 : 0).x, bar.y);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void bindContext() {
        super.bindContext();
        this.helper.load();

    }

    /** {@inheritDoc} */
    @Override
    public final boolean handlesKey(int key) {
        if (!this.helper.handleEvent(key)) {
            if (!super.handlesKey(key)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean handlesRequest(int request) {

        if (!this.helper.canFire(request)) {
            if (!super.handlesRequest(request)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Releases the helper, then this screen.
     */
    public final void release() {

        // The null check lets release run twice without releasing the helper again.
        if (this.helper != null) {
            this.helper.release();
            this.helper = null;
        }
        super.release();
    }

    public final boolean isTableLoaded() {
        // True only when the helper has a view and the base table is also loaded.
        if (this.helper.hasView() && super.isTableLoaded()) {
            return true;
        } else {
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean handlesAlt(int cmd) {
        if (!this.helper.handleCommand(cmd)) {
            if (!super.handlesAlt(cmd)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Constructor.
     * @param kind passed to the super class
     * @param resourceKey passed to the super class
     * @param firstValue value for the first toggle
     * @param secondValue value for the second toggle
     * @param promptIndex index of the text the helper shows
     */
    public ChoiceScreen(final int kind, int resourceKey, final int firstValue, final int secondValue, final int promptIndex) {
        super(kind, resourceKey);
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.promptIndex = promptIndex;

        // The screen starts disabled whatever kind it is given.
        this.enabled = false;
    }

    /**
     * @param key intended for forwarding
     * @return the key, or the focused item's value for -2
     */
    public final int resolveKey(int key) {
        // If toggle 1 is focused and its value is 3, a key of -2 becomes 3; every other key passes
        // through unchanged.
        if (key == -2) {
            key = this.sceneController.getWidget(this.sceneController.selectedIndex).value;
        }
        return key;
    }
}

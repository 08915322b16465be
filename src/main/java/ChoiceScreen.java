public final class ChoiceScreen extends TimedScene {

    private GameLayout helper;
    private int columns;
    private int rows;
    private int selectedIndex;

    /** {@inheritDoc} */
    @Override
    public final boolean processBuffers(byte a_type, short[] a_vaFront, short[] a_back) {

        // The helper gets the first chance at each event, and the superclass sees it only when the
        // helper declines. The same order holds in handlesKey, handlesRequest and handlesAlt.
        if (!this.helper.tryCombine(a_type, buffer, a_vaFront, a_back)) {
            if (!super.processBuffers(a_type, a_vaFront, a_back)) {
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
        ToggleWidget t1 = (ToggleWidget) root.getValue(5);
        ToggleWidget t2 = (ToggleWidget) root.getValue(6);
        // The toggles store bytes, so columns and rows above 127 wrap to negative values.
        t1.value = (byte) this.columns;
        t2.value = (byte) this.rows;

        // layout elements
        final ElementGroup group = this.sceneController;
        final int index = this.lastIndex;

        Group meter = (Group) group.childAt(0);
        Sprite4 bar = (ActorState) meter.childAt(0);
        Sprite4 knob = group.getWidget(0);
        short groupWidth = ((Sprite4) group).width;
        short knobEdge = knob.width;
        short knobHeight = knob.height;
        short vert = knob.y;
        // update container
        short slotWidth = knobEdge;
        // This centres a meter two knobs wide in the group: a group 200 wide with knobs 40 wide
        // puts it at x 60, 80 wide.
        meter.setPosition((short) ((groupWidth - knobEdge * 2) / 2), (short) 0);
        meter.setSize((short) (slotWidth << 1), (short) knobHeight);

        group.layout = meter;
        final int itemCount = group.visibleCount;
        int position = 0;
        // layout items
        for (int i = 0; i < itemCount; ++i) {
            ToggleWidget toggle = group.getWidget(i);
            // move into slot
            toggle.attach(meter);
            toggle.setPosition((short) position, (short) vert);

            if (i == 0) {
                // expand background
                bar.setPosition((short) position, bar.y);
                bar.setSize(((Sprite4) toggle).width, bar.height);
            }
            // advance
            position += slotWidth;
            if (toggle.childAt(0) instanceof TextRunLayout) {
                TextRunLayout cc = (TextRunLayout) toggle.childAt(0);
                // center
                short y = (short) ((knobHeight - cc.height) / 2);
                cc.setPosition(cc.x, y);
            }
        }
        group.relayout();

        // Focus is restored only after the items have been moved and the group refreshed.
        group.select(index, false);

        final CString chain = (CString) root.getValue(this.selectedIndex);
        GameLayout h = this.helper;
        h.attach(parentNode);
        h.showAt(chain, 2);
        setKeys(7, -2, 1, -60);
        h.layoutBelow((short) 33);

    }

    /** {@inheritDoc} */
    @Override
    public final boolean isInputActive(int a_key) {
        // The key is resolved before the check, so -2 stands for the focused item's value.
        if (!super.isInputActive(resolveKey(a_key))) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final void loadTable() {
        super.loadTable();

        this.helper = new GameLayout(this);
        this.helper.prepare();
    }

    /** {@inheritDoc} */
    @Override
    public final void forwardEvent(Sprite4 a_sprite, int a_x, int a_vertical) {
        if (a_sprite instanceof ToggleWidget) {
            // move the background bar to the focused item
            ElementGroup bg = this.sceneController;
            ActorState bar = (ActorState) ((Group) bg.childAt(0)).childAt(0);
            // The bar can sit at only two places: over item 0, or over item 1 for any focus index
            // above 0.
            bar.setPosition(bg.getWidget(bg.selectedIndex > 0 ? 1 : 0).x, bar.y);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void bindContext() {
        super.bindContext();
        GameLayout h = this.helper;
        h.load();

    }

    /** {@inheritDoc} */
    @Override
    public final boolean handlesKey(int a_key) {
        if (!this.helper.handleEvent(a_key)) {
            if (!super.handlesKey(a_key)) {
                return false;
            }
            return true;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean handlesRequest(int a_req) {

        if (!this.helper.canFire(a_req)) {
            if (!super.handlesRequest(a_req)) {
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

        if (this.helper != null) {
            this.helper.release();
            this.helper = null;
        }
        super.release();
    }

    /**
     * Loading is complete only when both the helper's view and the superclass table are ready;
     * this needs loadTable to have created the helper.
     */
    public final boolean isTableLoaded() {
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
     * @param a_id passed to the super class
     * @param a_persist passed to the super class
     * @param columns value for the first toggle
     * @param a_rows value for the second toggle
     * @param a_position index of the widget handed to the helper
     */
    public ChoiceScreen(final int a_id, int a_persist, final int columns, final int a_rows, final int a_position) {
        super(a_id, a_persist);
        this.columns = columns;
        this.rows = a_rows;
        this.selectedIndex = a_position;

        // The screen starts disabled.
        this.enabled = false;
    }

    /**
     * @param a_key intended for forwarding
     * @return the key, or the focused item's value for -2
     */
    public final int resolveKey(int a_key) {
        if (a_key == -2) {
            a_key = this.sceneController.getWidget(this.sceneController.selectedIndex).value;
        }
        return a_key;
    }
}

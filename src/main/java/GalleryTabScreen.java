/**
 * Shows six level images, a completion marker per level and a scrolling list of text entries for
 * the chosen level, all taken from the session's stage data. loadTable fetches six tile resources
 * and a BoardScene, and isTableLoaded reports readiness. bindContext then pulls sprites and
 * widgets out of the context, and linkTargets marks completed levels, restores the saved choice
 * and builds the first list. A later -104 message from buttonGroup reruns updateSelection and
 * loadLevel and stores the choice in stage.turn; release undoes the loads and detaches everything.
 * Button index 6 has no image and instead shows the markers of all completed levels.
 */
public final class GalleryTabScreen extends CaseTabScreen {

    private ListScroller slots;
    private ElementGroup buttonGroup;
    private GameState animation;
    private FlaggedSprite[] cells;
    private ButtonState[] tiles;
    private FlaggedSprite[] markers;
    private BoardScene boardView2;
    private int selectedIndex;
    private int litCount;
    private TextRunLayout[] rowTexts;
    private WidgetNode[] rowFrames;
    private ScrollController scroller;
    private int slotCount;

    public GalleryTabScreen() {
        super(31, 2916441);
        this.rowTexts = null;
        this.cells = null;
        this.tiles = null;
        this.markers = null;
        this.selectedIndex = -1;
        // linkTargets adds one for each completed level, so after it runs this holds between 6 and
        // 12.
        this.litCount = 6;
        this.addFlags(4);
        ((ClueSession) clue.appState.session).state.stage.applyEvent(11, 0, 0);
    }

    public final void onPrepare2() {
        super.onPrepare2();
        // Pairs with onFinish2, which disables the same buttons.
        setButtonsEnabled(true);
    }

    /**
     * Tears down the rows built by loadLevel; it is a no-op when rowFrames is null, so it can run
     * before the first load and again after release.
     */
    private void clearRows() {
        if (this.rowFrames != null) {
            int count;
            // This matches loadLevel, where a level with no entries still gets one placeholder
            // row, so one row is torn down.
            if (this.slotCount == 0) {
                count = 1;
            } else {
                count = this.slotCount;
            }
            for (int i = 0; i < count; i++) {
                this.rowFrames[i].attach((Group) null);
                final WidgetNode node;
                (node = this.rowFrames[i]).parent.attach((Group) null);
                node.next.attach((Group) null);
                node.child.attach((Group) null);
                node.parent = null;
                node.next = null;
                node.child = null;
                ResourceCache.release(node.style);
                node.style = null;
                this.rowFrames[i] = null;
                this.rowTexts[i].attach((Group) null);
                this.rowTexts[i] = null;
            }
            this.rowFrames = null;
            this.rowTexts = null;
        }
    }

    public final void loadTable() {
        super.loadTable();
        // boardView2 is prepared here, loaded in bindContext and released in release.
        this.boardView2 = new BoardScene(this);
        this.boardView2.prepare();
        this.selectedIndex = -1;
        this.cells = new FlaggedSprite[6];
        for (int i = 0; i < this.cells.length; ++i) {
            this.cells[i] = null;
        }
        this.tiles = new ButtonState[6];
        for (int j = 0; j < this.tiles.length; ++j) {
            this.tiles[j] = null;
        }
        this.markers = new FlaggedSprite[6];
        for (int k = 0; k < this.markers.length; ++k) {
            this.markers[k] = null;
        }
        for (int k = 0; k < 6; ++k) {
            // isTableLoaded stays false until each of these six tiles reports ready, and
            // bindContext reads their state.
            this.tiles[k] = ResourceCache.fetch(MenuBuilder.idFor(k, 1));
        }
    }

    /**
     * Rebuilds the scrolling list for one level. Previous rows are torn down first so that rowFrames
     * and rowTexts never hold stale nodes.
     */
    private void loadLevel(final int index) {
        this.clearRows();
        // A button of kind 7 always maps to level 7, whatever its position in the group.
        final int level = (this.buttonGroup.getWidget(index).kind == 7) ? 7 : index;
        // slotCount is read for completed levels and level 7; any other level has no entries.
        this.slotCount = 0;
        if (((ClueSession) clue.appState.session).state.stage.hasSlot(level) || level == 7) {
            this.slotCount = ((ClueSession) clue.appState.session).state.stage.actions.getItem(level).count;
        }
        int alternate = 0;
        short y = 0;
        final Group list = (Group) this.slots.childAt(0);
        final TextRunLayout template = (TextRunLayout) this.context.getValue(5);
        int count;
        // A level with no entries still shows one placeholder row.
        if (this.slotCount == 0) {
            count = 1;
        } else {
            count = this.slotCount;
        }
        // Resize the list's item array, keeping the entries that still fit
        this.slots.totalCount = count;
        final SceneNode[] items = new SceneNode[this.slots.totalCount];
        // For example, 3 rows after a list of 5 copies 3 old items; 8 rows after 5 copies 5 and
        // leaves the rest null until the loop fills them.
        final int kept = (this.slots.totalCount < this.slots.visibleCount) ? this.slots.totalCount : this.slots.visibleCount;
        for (int k = 0; k < kept; ++k) {
            items[k] = this.slots.items[k];
        }
        this.slots.items = items;
        this.slots.visibleCount = count;
        this.rowFrames = new WidgetNode[count];
        for (int k = 0; k < this.rowFrames.length; ++k) {
            this.rowFrames[k] = null;
        }
        this.rowTexts = new TextRunLayout[count];
        for (int l = 0; l < this.rowTexts.length; ++l) {
            this.rowTexts[l] = null;
        }
        for (int rowIndex = 0; rowIndex < count; ++rowIndex) {
            CString text;
            if (this.slotCount == 0) {
                // Placeholder text is context value 36 for level 7 and 35 otherwise, with the
                // level number put into slot A.
                text = new CString((CString) ((level == 7) ? this.context.getValue(36) : this.context.getValue(35)));
                MenuBuilder.replaceSlotA(text, level);
            } else {
                // Entries are listed in reverse: with slotCount 3, rows 0, 1 and 2 show values 2,
                // 1 and 0.
                final int entry = this.slotCount - rowIndex - 1;
                text = new CString(MenuBuilder.textFromSession(((ClueSession) clue.appState.session).state.stage.actions.getItem(level).values[entry]));
                MenuBuilder.replaceSlotD(text, level);
                if (level != 7) {
                    MenuBuilder.removeLabel(text, level);
                }
            }
            final TextRunLayout row = new TextRunLayout();
            row.setStyles(new PanelFrame[] {
                    (PanelFrame) this.context.getValue(32), (PanelFrame) this.context.getValue(33)
            }, (short) 2);
            row.setSize(template.getSize()[0], template.getSize()[1]);
            row.enableWrap(true);
            row.setText(text);
            this.slots.items[rowIndex] = row;
            this.rowTexts[rowIndex] = row;
            // The alternate flag flips on each row, so rows take turns between style frames 29 and
            // 28 through node.visible.
            this.rowFrames[rowIndex] = new WidgetNode(row.lineCount, y, alternate != 0);
            final WidgetNode node;
            (node = this.rowFrames[rowIndex]).parent = new AnimatedSprite();
            node.next = new AnimatedSprite();
            node.child = new AnimatedSprite();
            node.style = ResourceCache.fetch(2916441);
            final BlockData sheet = (BlockData) node.style.state.getValue(node.visible ? 29 : 28);
            node.parent.setAnimation(sheet);
            node.parent.setFrame(0);
            if (25 * node.x / node.parent.getSize()[1] == node.x) {
                node.parent.getSize();
            }
            node.clipChildren = true;
            // shift pulls the frame up by the remainder of node.index over the sprite height:
            // index 30 with height 25 gives shift -5. With node.x 2, span is 50 + 5 = 55, and the
            // node's height is span + shift = 50.
            final short shift = (short) -(node.index % node.parent.getSize()[1]);
            final short span = (short) (25 * node.x - shift);
            final short width = node.parent.getSize()[0];
            ((FlaggedSprite) node.parent).tiledY = true;
            node.parent.setSize(width, span);
            node.parent.setPosition((short) 0, shift);
            // The three sprites sit left to right: frame 0 as the left edge, frame 1 tiled 311
            // wide, and frame 2 placed just past the middle's right edge.
            node.next.setAnimation(sheet);
            node.next.setFrame(1);
            node.next.setTiled(true);
            node.next.setSize((short) 311, span);
            node.next.setPosition(width, shift);
            node.child.setAnimation(sheet);
            node.child.setFrame(2);
            ((FlaggedSprite) node.child).tiledY = true;
            node.child.setSize(node.child.getSize()[0], span);
            node.child.setPosition((short) (node.next.getPosition()[0] + node.next.getSize()[0]), shift);
            node.setSize((short) 334, (short) (span + shift));
            node.parent.attach(node);
            node.next.attach(node);
            node.child.attach(node);
            this.rowFrames[rowIndex].setPosition((short) 0, y);
            this.rowFrames[rowIndex].attach(list);
            row.attach(list);
            // The text starts right of the left edge sprite, on the same y as its frame.
            row.setPosition(((SceneNode) this.rowFrames[rowIndex].parent).width, y);
            alternate = (alternate != 0) ? 0 : 1;
            // y grows by each frame's height, so rows stack with no gap.
            y += this.rowFrames[rowIndex].height;
        }
        // Both views are refreshed only after all rows are attached, so they see the final item
        // count and heights.
        this.slots.repositionView();
        this.scroller.updateScroll();
    }

    public final void bindContext() {
        super.bindContext();
        final Group background = (Group) this.context.getValue(21);
        this.boardView2.load();
        for (int i = 0; i < 6; ++i) {
            final StreamFrame data;
            // Each cell sprite is value 0 of its tile state and gets the tile's value 2 image. It
            // is centred across the background at the top and hidden until updateSelection picks
            // it.
            this.cells[i] = (FlaggedSprite) (data = this.tiles[i].state).getValue(0);
            final DataBlock image = (DataBlock) data.getValue(2);
            this.cells[i].image.render(image);
            this.cells[i].attach(background);
            this.cells[i].setPosition((short) ((background.width - ((SceneNode) this.cells[i]).width) / 2), (short) 0);
            this.cells[i].setVisible(false);
            final Group holder = (Group) this.context.getValue(i + 14);
            (this.markers[i] = new FlaggedSprite()).setImage(this.boardView2.getCell(i, 0));
            this.markers[i].attach(holder);
            LayoutUtils.placeAt(this.markers[i], 7);
        }
        this.buttonGroup = (ElementGroup) this.context.getValue(3);
        this.slots = (ListScroller) this.context.getValue(4);
        this.animation = (GameState) this.context.getValue(6);
        (this.scroller = new ScrollController((Group) this.slots.childAt(2))).loadPosition();
    }

    private void updateSelection() {
        final int selected;
        // Nothing changes when the group's selection equals the one last applied.
        if ((selected = this.buttonGroup.selectedIndex) != this.selectedIndex) {
            // Indices -1 and 6 have no cell, so they are skipped on both hide and show.
            if (this.selectedIndex != -1 && this.selectedIndex != 6) {
                this.cells[this.selectedIndex].setVisible(false);
            }
            this.selectedIndex = selected;
            if (this.selectedIndex != 6) {
                this.cells[this.selectedIndex].setVisible(true);
            }
            // Markers appear only while index 6 is selected, and then only for levels whose slot
            // is filled; any other choice hides all six.
            final int allShown = (this.selectedIndex == 6) ? 1 : 0;
            for (int i = 0; i < 6; ++i) {
                boolean showMarker = false;

                final FlaggedSprite marker = this.markers[i];
                if (allShown != 0 && ((ClueSession) clue.appState.session).state.stage.hasSlot(i)) {
                    showMarker = true;
                }
                marker.setVisible(showMarker);
            }
            // Nothing selected uses palette 13, and a choice uses selected + 7, so level 2 uses 9
            // and index 6 also lands on 13.
            int paletteId = 13;
            if (selected != -1) {
                paletteId = selected + 7;
            }
            final short[] palette = (short[]) this.context.getValue(paletteId);
            // Context value 22 gives how many actors to recolour, and the actors sit at values 23
            // onward.
            for (int targets = this.context.getInt(22), j = 0; j < targets; ++j) {
                ((ActorState) this.context.getValue(j + 23)).setColor(palette);
            }
        }
    }

    public final void resetState() {
        super.resetState();
        // While boardView is shown, the buttons are left inactive.
        if (this.boardView.visible) {
            return;
        }
        this.buttonGroup.activate();
    }

    public final boolean handleMessage(final SceneNode source, final int event, final int arg) {
        // While boardView is shown, every message skips the list and goes straight to the
        // superclass.
        if (!this.boardView.visible) {
            this.slots.handleMessage(source, event, arg);
            // Event -104 reports a selection change; the level reload happens only when it comes
            // from the button group, but the scroller updates for any source.
            if (event == -104) {
                if (source == this.buttonGroup) {
                    this.updateSelection();
                    this.loadLevel(this.buttonGroup.selectedIndex);
                    this.slots.repositionView();
                    this.refreshCursor();
                    ((ClueSession) clue.appState.session).state.stage.turn = (byte) this.buttonGroup.selectedIndex;
                }
                // A -104 message is consumed here; any other event is still passed to the
                // superclass after slots has seen it.
                this.scroller.scrollToTarget();
                return true;
            }
        }
        return super.handleMessage(source, event, arg);
    }

    public final boolean processBuffers(final byte kind, final short[] start, final short[] end) {
        // A drag that scrolls the list is consumed, and only otherwise does the superclass get the
        // buffers.
        return MenuBuilder.scrollByDrag(this.slots, this.slots.childAt(0), start, end) || super.processBuffers(kind, start, end);
    }

    public final void linkTargets() {
        super.linkTargets();
        this.overlay.layout(this.rootGroup, 1);
        this.statusBar.attach(this.rootGroup);
        for (int i = 0; i < 6; ++i) {
            final boolean completed;
            if (completed = ((ClueSession) clue.appState.session).state.stage.hasSlot(i)) {
                ++this.litCount;
            }
            // Buttons 0 to 5 show as selected exactly when their level is completed.
            this.buttonGroup.getWidget(i).setSelected(completed);
        }
        // Restore the saved selection, or fall back to the last button
        int level;
        if ((level = ((ClueSession) clue.appState.session).state.stage.turn) == -1) {
            // A turn of -1 means no saved choice, so the last visible button is picked.
            level = this.buttonGroup.visibleCount - 1;
        }
        this.buttonGroup.select(level, false);
        this.updateSelection();
        this.refreshCursor();
        this.scroller.setSource(this.slots);
        // Must follow updateSelection and scroller.attach, because loadLevel resets the scroller and reads
        // the committed selection.
        this.loadLevel(this.buttonGroup.selectedIndex);
        this.rootGroup.moveAfter((Group) this.context.getValue(20), this.rootGroup.firstChild);
        this.animation.register();
        this.boardView.attach(this.rootGroup);
    }

    public final void onTick2() {
        this.setKeys(4, 0, 1, 196 - 256);
    }

    public final void onFinish2() {
        super.onFinish2();
        this.setButtonsEnabled(false);
    }

    /**
     * Order matters: boardView2 and the animation go first, then cells are detached while markers
     * are detached and dropped, tiles are released, rows are cleared and the superclass runs last.
     */
    public final void release() {
        this.boardView2.release();
        this.boardView2 = null;
        this.animation.unregister();
        for (int i = 0; i < 6; ++i) {
            // The null checks let release run even when bindContext never filled these arrays.
            if (this.cells[i] != null) {
                this.cells[i].attach((Group) null);
            }
            if (this.markers[i] != null) {
                this.markers[i].attach((Group) null);
                this.markers[i] = null;
            }
            ResourceCache.release(this.tiles[i]);
        }
        this.cells = null;
        this.tiles = null;
        this.markers = null;
        this.clearRows();
        this.scroller = null;
        super.release();
    }

    public final boolean isTableLoaded() {
        boolean loaded = true;
        // The update in the loop header stops the loop at the first tile that is not ready.
        for (int i = 0; loaded && i < 6; loaded &= this.tiles[i].isReady(), i++) {
        }
        return loaded && super.isTableLoaded() && this.boardView2.hasView();
    }

    private void setButtonsEnabled(final boolean enabled) {
        ((SceneNode) this.buttonGroup.secondaryBar).enabled = enabled;
        ((SceneNode) this.buttonGroup.primaryBar).enabled = enabled;
        // Both bars and each visible button get the same enabled flag.
        for (int count = this.buttonGroup.visibleCount, i = 0; i < count; ++i) {
            ((SceneNode) this.buttonGroup.getWidget(i)).enabled = enabled;
        }
    }

    public final void onRefresh() {
        this.buttonGroup.activate();
    }

    private void refreshCursor() {
        final int selected = this.buttonGroup.selectedIndex;
        this.statusBar.refresh();
        // The status bar is refreshed every time, but its text changes only while boardView is
        // hidden.
        if (this.boardView.visible) {
            return;
        }
        // Level buttons show context text 30 with their index in slot A, and a kind 7 button shows
        // text 31 unchanged.
        if (this.buttonGroup.getWidget(selected).kind != 7) {
            final CString text = new CString((CString) this.context.getValue(30));
            MenuBuilder.replaceSlotA(text, selected);
            this.statusBar.enter(text);
        } else {
            final CString text2 = new CString((CString) this.context.getValue(31));
            this.statusBar.enter(text2);
        }
        this.rootGroup.invalidate();
    }

}

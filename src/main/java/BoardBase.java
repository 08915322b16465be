/**
 * Runs a grid board screen on top of FlowBoard: twelve token slots indexed by region value, one
 * tiled label per grid cell, four directional menu buttons, and two banner sprites that slide open
 * or shut. The lifecycle runs prepare (allocate and fetch sheets), then load (pull images and
 * sprites from the sheets), then onBeforeBuild (lay out), and finally release (detach everything
 * and return both sheets to ResourceCache). Region painting flows through onPaintStart,
 * onCellHover, onCellPainted and onPaintEnd, which rebuild highlights, cell images and menu
 * buttons for currentValue. Hint and reveal state is read from the shared ClueSession stage.
 * Suggest mode sends input to the current slot instead of board navigation.
 */
public class BoardBase extends FlowBoard {

    /**
     * Indexed by region value and by currentValue throughout, so currentValue has to stay within
     * 0..11 while this board is loaded.
     */
    public Slot[] playerTokens = null;
    public FlaggedSprite statusLabel;
    public CursorOverlay notePad;
    public ActorState topBanner, bottomBanner;
    /**
     * Accumulates onValue's time argument while phase is 0 or 1 and is clamped at 500.
     */
    public int animProgress;
    public boolean suggestMode;
    /**
     * 0 collapses the banners, 1 expands them, and any other value, including 2 from the
     * constructor, leaves them untouched.
     */
    public int phase;
    private ResourceTable sidePanel;
    /**
     * cellLabels holds one sprite per grid cell at index x + width * y; menuButtons holds four
     * sprites indexed by the same direction numbers passed to findAndSelect.
     */
    private FlaggedSprite[] cellLabels = null, menuButtons = null;
    private ButtonState imageSheet, cardSheet;
    private ImageSource blankImage, revealedImage, maskedImage;
    private FlaggedSprite cursorLabel;
    private ActorState overlay2;
    /**
     * When true, cells and hints the stage has not flagged are drawn with their hidden variant.
     */
    public boolean hideUnknown;

    /**
     * In suggest mode, and only while the current slot can act, events 1, 3 and 4 go to that slot
     * and refresh its hints; every other case falls through to FlowBoard.
     */
    public final boolean handleEvent(int event) {
        if (this.suggestMode && this.playerTokens[this.currentValue].canAct()) {
            switch (event) {
                case 1:
                    this.playerTokens[this.currentValue].advanceSelection(false);
                    updateHints(this.currentValue);
                    return true;
                case 3:
                    this.playerTokens[this.currentValue].setPhase(1);
                    updateHints(this.currentValue);
                    return true;
                case 4:
                    this.playerTokens[this.currentValue].setPhase(2);
                    updateHints(this.currentValue);
                    return true;
                default:
                    break;
            }
        }
        return super.handleEvent(event);
    }

    public BoardBase(StateNode context, RouteGrid grid) {
        super(context, grid);
        this.phase = 2;
    }

    public short getContentHeight() {
        // Leaves 117 below the content, as getSpriteOffset does.
        return (short) (super.getContentHeight() + 117);
    }

    /**
     * Shows the current slot's panel only outside suggest mode and when the stage reports that
     * slot as not busy; every other case hides it.
     */
    public void onPaintOverlay() {
        if ((this.suggestMode == false)
        		&& !((ClueSession) clue.appState.session).state.stage.isSlotBusy(this.currentValue)) {
            Slot slot = this.playerTokens[this.currentValue];
            // centre the token's panel below its view
            short offset = (short) (slot.view.width - slot.panel.width);
            slot.hintView.setText(MenuBuilder.prefixLabel(this.currentValue));
            // Example: view x 100, width 320 and panel width 200 give offset 120, so the panel
            // sits at x 160, just below the view's bottom edge.
            slot.panel.setPosition((short) (offset / 2 + slot.view.x), (short) (slot.view.y + slot.view.height));
            slot.panel.setVisible(true);
            return;
        }
		this.playerTokens[this.currentValue].panel.setVisible(false);
    }

    /**
     * Returns the stage's columnOf result; syncTokenHints uses it as the row hint and drops values
     * of 6 or more.
     */
    public int getRowHint(int token) {
        return ((ClueSession) clue.appState.session).state.stage.columnOf(token, 0);
    }

    /**
     * Returns the stage's rowOf result; syncTokenHints uses it as the column hint and drops values
     * of 9 or more.
     */
    public int getColumnHint(int token) {
        return ((ClueSession) clue.appState.session).state.stage.rowOf(token, 0);
    }

    public final void onValue(int index, int time) {
        super.onValue(index, time);
        int duration = 500;
        if ((this.phase == 0) || (this.phase == 1)) {
            // Example: progress 480 plus time 40 would be 520, so it is clamped to 500; in phase 0
            // both banners are then hidden.
            if (this.animProgress + time < duration)
            {
                this.animProgress += time;
            } else {
                this.animProgress = duration;
                if (this.phase == 0) {
                    this.topBanner.setVisible(false);
                    this.bottomBanner.setVisible(false);
                }
            }
            if (this.phase == 0) {
                // animProgress * 535 / 2 / 500 runs from 0 to 267; at 250 it gives 133. So the top
                // banner shrinks from 267 to 0 high, and the bottom banner moves from y 298 to 565
                // while shrinking from 268 to 1.
                this.topBanner.setSize((short) 360, (short) (267 - this.animProgress * 535 / 2 / 500));
                this.bottomBanner.setPosition((short) 0, (short) (298 + this.animProgress * 535 / 2 / 500));
                this.bottomBanner.setSize((short) 360, (short) (268 - this.animProgress * 535 / 2 / 500));
            } else if (this.phase == 1) {
                // The reverse of phase 0: both banners grow from 1 to 268 high while the bottom
                // one rises from y 566 to 299, meeting at the middle.
                this.topBanner.setSize((short) 360, (short) (1 + this.animProgress * 535 / 2 / 500));
                this.bottomBanner.setPosition((short) 0, (short) (566 - this.animProgress * 535 / 2 / 500));
                this.bottomBanner.setSize((short) 360, (short) (1 + this.animProgress * 535 / 2 / 500));
            }
            // Switching to 2 stops further updates, so the sizes computed at 500 remain as the
            // final frame.
            if (this.animProgress == duration) this.phase = 2;
        }
    }

    /**
     * The banners start hidden, stacked over y 31..566 (31 + 267 = 298, 298 + 268 = 566), which is
     * the same span onValue animates.
     */
    public void onBeforeBuild() {
        this.containerSprite.attach(this.view);
        this.view.setPosition((short) 0, this.getViewTop());
        this.view.setSize((short) 360, this.getViewHeight());
        this.containerSprite.setPosition((short) 0, (short) 0);
        this.containerSprite.setSize((short) 360, this.getViewHeight());
        this.cursorLabel.attach(this.view);
        this.cursorLabel.setPosition((short) 0, (short) 33);
        this.overlay2.attach(this.boardSprite);
        this.topBanner.setPosition((short) 0, (short) 31);
        this.topBanner.setSize((short) 360, (short) 267);
        this.topBanner.setColor(this.loadPalette());
        this.topBanner.setVisible(false);
        this.bottomBanner.setPosition((short) 0, (short) 298);
        this.bottomBanner.setSize((short) 360, (short) 268);
        this.bottomBanner.setColor(this.loadPalette());
        this.bottomBanner.setVisible(false);
        this.view.bringToFront(this.containerSprite);
        this.notePad.setupSprites(this.boardSprite, 2);
        statusLabel.attach(this.view);
        // statusLabel and cursorLabel are assigned in load, so load has to come before
        // onBeforeBuild.
        statusLabel.setPosition((short) (this.view.width - statusLabel.width), (short) (this.view.height - statusLabel.height - 13));
    }

    /**
     * Together with getViewHeight, the view spans y 33..564; cursorLabel is also placed at y 33.
     */
    public short getViewTop() {
        return 33;
    }

    public short getViewHeight() {
        return (short) 531;
    }

    /**
     * Reads the imageSheet state by index: 0 is the palette, 1 statusLabel, 3 to 5 the cell images
     * and 6 cursorLabel. It then loads every slot, the side panel and the note pad, and fills
     * menuButtons from cardSheet indices 0..3. prepare has to run first so that both sheets and
     * all objects exist.
     */
    public final void load() {
        super.load();

        this.blankImage = (ImageSource)this.imageSheet.state.getValue(3);
        this.revealedImage = (ImageSource)this.imageSheet.state.getValue(4);
        this.maskedImage = (ImageSource)this.imageSheet.state.getValue(5);
        this.cursorLabel = (FlaggedSprite)this.imageSheet.state.getValue(6);
        this.overlay2.setColor(this.loadPalette());
        this.overlay2.setVisible(false);
        this.statusLabel = (FlaggedSprite)this.imageSheet.state.getValue(1);

        Slot[] tokens = this.playerTokens;
        for (int i = 0; i < 12; ++i) {
            tokens[i].load();
        }

        this.sidePanel.load();
        this.notePad.load();

        FlaggedSprite[] buttons = this.menuButtons;
        for (int i = 0; i < 4; ++i) {
            buttons[i] = ((FlaggedSprite)this.cardSheet.state.getValue(i));
        }
    }

    /**
     * Fetched again on every call and used as the fill colour for both banners, overlay2 and the
     * region highlights.
     */
    private short[] loadPalette() {
        return (short[])this.imageSheet.state.getValue(0);
    }

    public final void onCurrentTileTapped() {
        this.owner.isInputActive(80);
    }

    /**
     * lastDirection is written only when the selection actually changes; the byte cast keeps
     * values 0..11 intact.
     */
    public final void selectRegion(int value) {
        if (this.currentValue != value) {
            ((ClueSession) clue.appState.session).state.stage.lastDirection = (byte) value;
        }
        super.selectRegion(value);
    }

    public final void onBuildComplete() {
        super.onBuildComplete();
    }

    /**
     * In suggest mode no neighbour search happens, so selectTile, the menu probes in onPaintEnd
     * and menu taps all return false.
     */
    public final boolean findAndSelect(int dir, boolean doFill) {
        if (this.suggestMode) return false;
        return super.findAndSelect(dir, doFill);
    }

    public final short getSpriteWidth() {
        return 5;
    }

    public final short getBorderSize() {
        return 3;
    }

    public final short getHighlightWidth() {
        return 3;
    }

    /**
     * The layout arithmetic in this class writes 40 px out literally rather than calling these
     * getters.
     */
    public final short getCellWidth() {
        return 40;
    }

    public final short getCellHeight() {
        return 40;
    }

    /**
     * Equal to the 200 px that addRegionBorder adds to a slot's width, 100 on each side.
     */
    public final short getMargin() {
        return 200;
    }

    public final short getSpriteOffset() {
        return 117;
    }

    /**
     * A slot counts as preset only when its active flag is set; markPreset attaches it to
     * boardSprite.
     */
    public final boolean isPreset(int value) {
        return this.playerTokens[value].active;
    }

    public final void markPreset(int value) {
        this.playerTokens[value].attach(this.boardSprite);
    }

    public final void addRegionBorder(int value, int startX, int startY, int endX, int endY) {
        Slot slot;

        if (isPreset(value)) {
            slot = this.playerTokens[value];

            // Columns startX..endX and rows startY..endY at 40 px per cell, with
            // 100 px added on each side and 10 px above. For columns 2..4, x is originX-20 and the
            // width is 320.
            slot.view.setPosition((short) (this.originX + startX * 40 - 100), (short) (this.originY + startY * 40 - 10));
            slot.view.setSize((short) (200 + 40 * (endX - startX + 1)), (short) (10 + 40 * (endY - startY + 1)));

            // The hints are synced from the stage and shown before buildLayout runs, so the layout
            // sees current slot values.
            syncTokenHints(value);
            updateHints(value);
            
            slot.buildLayout(MenuBuilder.suffixLabel(value));
        }
    }

    public final short getContentWidth() {
        return this.contentWidth;
    }

    public final void updateScroll(int value) {
		super.updateScroll(value);
        // Keeps the tiled cursorLabel aligned to the 40 px cell grid as the board scrolls. Board x
        // 95 gives 95 % 40 = 15, so x = -25; for board x -15, Java's % yields -15, giving x = -55.
        this.cursorLabel.setPosition((short) (-(40 - this.boardSprite.x % 40)), (short) (-(40 - this.boardSprite.y % 40)));
    }

    public final void onPaintStart(int value) {
    	if (suggestMode) return;

        // Highlights every cell of region value, except in suggest mode.
        for (int y = 0; y < this.grid.height; ++y) {
            for (int x = 0; x < this.grid.width; ++x) {
            	if (matchesTileOrEdge(x, y, value)) {
            		// Each matching cell gets a full 40x40 highlight in the palette colour.
            		addHighlight(this.boardSprite, (short) (this.originX + x * 40), (short) (this.originY + y * 40),
					        (short) 40, (short) 40, this.loadPalette());
            	}
            }
        }
    }

    public final void onCellPainted(int x, int y, int value) {
        // Draws a border only on the first open neighbour outside region value, checked below,
        // above, left, right in that order, so each cell gets at most one edge.
        if (this.grid.isOpen(x, y) == true) {
            // edgeX and edgeY shift the edge from the cell's top-left corner; a bottom edge uses
            // edgeY 40 and a right edge uses edgeX 40.
            int edgeX = 0, edgeY = 0;
            boolean horizontal = false;

            if ((this.grid.isOpen(x, y + 1) == true)
                    && ( matchesTileOrEdge(x, y + 1, value) == false)) {
                // horizontal true draws a horizontal 40x1 edge with 1x5 end ticks; false draws a
                // vertical 1x40 edge with 5x1 end ticks.
                horizontal = true;
                edgeY = (short) 40;
            } else if ((this.grid.isOpen(x, y - 1) == true)
                    && (matchesTileOrEdge(x, y - 1, value) == false)) {
                horizontal = true;
                edgeY = 0;
            } else if ((this.grid.isOpen(x - 1, y) == true)
                    && (matchesTileOrEdge(x - 1, y, value) == false)) {
                horizontal = false;
                // Integer division makes this 1, which nudges a vertical edge and its ticks down
                // by one pixel.
                edgeY = (short) (3 / 2);
            } else if ((this.grid.isOpen(x + 1, y) == true)
                    && (matchesTileOrEdge(x + 1, y, value) == false)) {
                edgeX = (short) 40;
                horizontal = false;
                edgeY = (short) (3 / 2);
            } else {
                return;
            }
            // Tick at the start of the edge. For a horizontal edge it is 1x5, at x + 1 (3 / 2) and
            // y - 2 (5 / 2). For a vertical edge it is 5x1, at x - 2 (-5 / 2 truncates toward
            // zero) and y + 1.
            addHighlight(this.boardSprite, (short) (this.originX + x * 40 + edgeX + (horizontal ? (short) 3 : (short) -5) / 2), (short) (this.originY + y * 40 + edgeY - (horizontal ? (short) 5 : 0) / 2), (short) (horizontal ? 1
                    : (short) 5), (short) (horizontal ? (short) 5 : (short) 1), ShortParams.create(0, 0, 0));
            // Tick at the far end, one cell along the edge: x - 1 for horizontal and x - 2 for
            // vertical, with y lifted by 2.
            addHighlight(this.boardSprite, (short) (this.originX + (x + (horizontal ? 1 : 0)) * 40 + edgeX - (horizontal ? (short) 3 : (short) 5) / 2), (short) (this.originY
                    + (y + (horizontal ? 0 : 1)) * 40 + edgeY - (short) 5 / 2), (short) (horizontal ? 1 : (short) 5), (short) (horizontal ? (short) 5 : (short) 1), ShortParams.create(0, 0, 0));
            // The 40 px edge line itself, 1 px thick, in the colour built by ShortParams.create(0,
            // 0, 0).
            addHighlight(this.boardSprite, (short) (this.originX + x * 40 + edgeX), (short) (this.originY + y * 40 + edgeY), (short) (horizontal ? (short) 40
                    : (short) 1), (short) (horizontal ? (short) 1 : (short) 40), ShortParams.create(0, 0, 0));
        }
    }

    /**
     * Rebuilds overlays for currentValue once painting ends. It clears highlights, resets active
     * slots, refreshes the note pad and invalidates the region's labels and highlights. Outside
     * suggest mode it also places a menu button on each side where a move is possible.
     */
    public final void onPaintEnd(int value) {
        super.onPaintEnd(value);

        // Starting min at the grid size and max at 0 lets the first matching cell set the bounding
        // box; with no match, these extremes are used as they stand.
        int minX = this.grid.width;
        int maxX = 0;
        int minY = this.grid.height;
        int maxY = 0;

        this.clearHighlights();
        this.updateSegments();

        for (int i = 0; i < 12; ++i) if (this.playerTokens[i].active == true) this.playerTokens[i].reset();

        this.notePad.setVisible(true);
        this.notePad.refresh();
        this.notePad.view.invalidate();
        int width = this.grid.width;
        for (int y = 0; y < this.grid.height; ++y) {
            for (int x = 0; x < this.grid.width; ++x) {
            	if (matchesTileOrEdge(x, y, this.currentValue)) {
                    if (x < minX) minX = x;
                    if (y < minY) minY = y;
                    if (x > maxX) maxX = x;
                    if (y > maxY) maxY = y;
                    // Assumes onCellHover has already created a label for every cell in the
                    // region.
                    this.cellLabels[x + width * y].invalidate();
                }
            }
        }

        for (int i = 0; i < this.highlightCount; ++i) {
            this.highlights[i].invalidate();
        }
        
        if (this.playerTokens[this.currentValue].active == true) this.playerTokens[this.currentValue].reset();
        if (this.suggestMode == false) {
            this.hideMenus(false);
            for (int i = 0; i < 4; ++i) {
                // doFill false only probes whether direction i has a target, so the button is
                // shown without any move being made.
                if (findAndSelect(i, false)) {
                	this.menuButtons[i].attach(this.boardSprite);
                    short panelOffset = 0;
                    switch (i) {
                        case 0:
                            // Centred above the bounding box. For columns 2..4 the centre is
                            // originX + (7 * 40) / 2 = originX + 140, and the button's bottom sits
                            // 5 px above the top row.
                            this.menuButtons[i].setPosition(
                            		(short) (((maxX + minX + 1) * 40 - this.menuButtons[i].width) / 2 + this.originX),
                            		(short) (minY * 40 + this.originY - this.menuButtons[i].height - 5));
                            break;
                        case 1:
                        	// Below the box, pushed down by the panel height when the current
                        	// slot's panel is visible so the two do not overlap.
                        	if (this.playerTokens[this.currentValue].panel.visible) panelOffset = this.playerTokens[this.currentValue].panel.height;
                        		this.menuButtons[i].setPosition(
                        				(short) (((maxX + minX + 1) * 40 - this.menuButtons[i].width) / 2 + this.originX),
                        				(short) (((maxY + 1) * 40) + this.originY + panelOffset + 5));
                            break;
                        case 2:
                            // Case 2 goes to the left of the box and case 3 to the right, both 5
                            // px clear and vertically centred on rows minY..maxY.
                            this.menuButtons[i].setPosition(
                            		(short) (minX * 40 + this.originX - this.menuButtons[i].width - 5),
                            		(short) ((((maxY + minY + 1) * 40) - this.menuButtons[i].height) / 2 + this.originY));
                            break;
                        case 3:
                            this.menuButtons[i].setPosition((short) (((maxX + 1) * 40) + this.originX + 5),
                            		(short) ((((maxY + minY + 1) * 40) - this.menuButtons[i].height) / 2 + this.originY));
                            break;
                        default:
                            break;
                    }
                    this.menuButtons[i].setVisible(true);
                    this.menuButtons[i].invalidate();
                }
            }
            this.menuButtons[0].invalidate();
            this.menuButtons[1].invalidate();
            this.menuButtons[2].invalidate();
            this.menuButtons[3].invalidate();
        }
    }

    /**
     * Builds a new 40x40 tiled label at this cell's index. A special cell gets blankImage; any
     * other cell gets the reveal-dependent image for value.
     */
    public final void onCellHover(int x, int y, int value) {
        int cell = x + this.grid.width * y;
        this.cellLabels[cell] = new FlaggedSprite();
        this.cellLabels[cell].attach(this.boardSprite);
        this.cellLabels[cell].setPosition((short) (this.originX + x * 40), (short) (this.originY + y * 40));
        this.cellLabels[cell].setSize((short) 40, (short) 40);
        this.cellLabels[cell].setTiled(true);
        this.cellLabels[cell].setImage(this.grid.isSpecial(x, y) == true ? this.blankImage : pickCellImage(value));

    }

    /**
     * Allocates every owned object before load. cellLabels is sized from the grid dimensions at
     * this point, and both sheets fetched here are handed back in release.
     */
    public final void prepare() {
    	super.prepare();
        this.imageSheet = ResourceCache.fetch(327690);

        this.playerTokens = new Slot[12];
        for (int i = 0; i < this.playerTokens.length; ++i) this.playerTokens[i] = null;

        for (int i = 0; i < 12; ++i) {
            this.playerTokens[i] = new Slot(this.context);
    		this.playerTokens[i].prepare();
        }

        this.sidePanel = new ResourceTable(this.context);
        this.sidePanel.prepare();

        this.notePad = new CursorOverlay(this.context);
        this.notePad.prepare();

        this.cellLabels = new FlaggedSprite[this.grid.width * this.grid.height];
        for (int i = 0; i < this.cellLabels.length; ++i) this.cellLabels[i] = null;

        this.overlay2 = new ActorState();
        this.topBanner = new ActorState();
        this.bottomBanner = new ActorState();

        this.cardSheet = ResourceCache.fetch(557073);

        this.menuButtons = new FlaggedSprite[4];

        for (int i = 0; i < this.menuButtons.length; ++i) this.menuButtons[i] = null;
    }

    public final boolean selectTile(int dir) {
        return findAndSelect(dir, true);
    }

    public final boolean isCurrentTokenMovable() {
        return this.playerTokens[this.currentValue].canAct();
    }

    /**
     * refreshCells runs with hideUnknown = !enabled. suggestMode is set before onPaintEnd, so
     * entering skips the menu block. The slot ends with phase 1 on entry and phase 0 on exit.
     */
    public final void setSuggestMode(boolean enabled) {
        this.refreshCells((enabled == false) ? true : false);
        this.suggestMode = enabled;
        if (this.suggestMode) {
            this.hideMenus(false);
            selectRegion(this.currentValue);
            onPaintEnd(this.currentValue);
            this.playerTokens[this.currentValue].setPhase(this.suggestMode ? 1 : 0);
        } else {
        	clearHighlights();
            selectRegion(this.currentValue);
            syncTokenHints(this.currentValue);
            updateHints(this.currentValue);
            this.playerTokens[this.currentValue].setPhase(this.suggestMode ? 1 : 0);
        }
    }

    /**
     * Slots store hints shifted up by one, so a stored 0 (no hint) comes back as -1.
     */
    public final int getTokenRow() {
        return this.playerTokens[this.currentValue].selectedA - 1;
    }

    public final int getTokenCol() {
        return this.playerTokens[this.currentValue].selectedB - 1;
    }

    /**
     * Redraws with unknown entries hidden, then rebuilds the overlays for the current region.
     */
    public final void onResume(boolean unused) {
        this.refreshCells(true);
        this.onPaintEnd(this.currentValue);
    }

    public void setTokenState(int phase) {
        this.playerTokens[this.currentValue].setPhase(phase);
    }

    /**
     * Example: row 2 stores selectedA 3, and row 7 is over the limit, so it becomes -1 and stores
     * 0.
     */
    private void syncTokenHints(int token) {
        Slot slot = this.playerTokens[token];
        int row = getRowHint(token);
        int column = getColumnHint(token);
        if (row >= 6) row = -1;
        if (column >= 9) column = -1;
        slot.selectedA = (row + 1);
        slot.selectedB = (column + 1);
    }

    private void hideMenus(boolean unused) {
        this.menuButtons[0].setVisible(false);
        this.menuButtons[1].setVisible(false);
        this.menuButtons[2].setVisible(false);
        this.menuButtons[3].setVisible(false);
    }

    /**
     * Re-images every non-special cell holding a value above -1, then resyncs hints and resets the
     * slot for each token the stage reports locked.
     */
    private void refreshCells(boolean hide) {
        this.hideUnknown = hide;

        int width = this.grid.width;

        for (int y = 0; y < this.grid.height; ++y) {
            for (int x = 0; x < this.grid.width; ++x) {
                int value = this.grid.valueAt(x, y);
                if ((value > -1) && (this.grid.isSpecial(x, y) == false)) this.cellLabels[x + width * y].setImage(pickCellImage(value));
            }
        }

        for (int token = 0; token < 12; ++token)
            if (((ClueSession) clue.appState.session).state.stage.isNodeLocked(token)) {
                syncTokenHints(token);
                updateHints(token);
                this.playerTokens[token].reset();
            }
    }

    /**
     * Slot position 1 shows a row entry from FlowBoard's overlay and position 2 a column entry
     * from sidePanel; null clears the position. The variant argument is 1 for a hidden row entry
     * but 0 for a hidden column entry.
     */
    private void updateHints(int token) {
        int hint = this.playerTokens[token].selectedA - 1;
        EnabledMask rowMask = ((ClueSession) clue.appState.session).state.stage.visited;
        if ((hint == -1) || (hint >= 6)) {
            this.playerTokens[token].showSlot(1, null);
        } else {
            this.playerTokens[token].showSlot(1,
            		this.overlay.getCell(hint, (rowMask.enabled[hint] == false && this.hideUnknown == true) ? 1 : 0));
        }

        hint = this.playerTokens[token].selectedB - 1;
        FlagSet colMask = ((ClueSession) clue.appState.session).state.stage.marks;

        if ((hint == -1) || (hint >= 9)) {
            this.playerTokens[token].showSlot(2, null);
        } else {
            this.playerTokens[token].showSlot(2, this.sidePanel.getCell(hint, (colMask.enabled[hint] == false && this.hideUnknown == true) ? 0 : 1));
        }
    }

    /**
     * The masked image is used only when hideUnknown is set and the stage has not flagged value;
     * every other case gets revealedImage.
     */
    private ImageSource pickCellImage(int value) {
        PlaceFlags usedTiles = ((ClueSession) clue.appState.session).state.stage.flags;
        return ((usedTiles.flags[value] == false) && (hideUnknown == true) ? this.maskedImage
                : this.revealedImage);
    }

    /**
     * In suggest mode the slot tries first; if it declines and the point lies on region
     * currentValue, the tap counts as handled and owner gets 81. Outside suggest mode a menu
     * button hit moves with fill, and unhandled points go on to FlowBoard. In suggest mode
     * FlowBoard never sees the tap.
     */
    public final boolean tryMove(byte action, short[] point) {
        boolean handled = false;
        if (validate(point)) {
            if (suggestMode) {
                handled = playerTokens[currentValue].tryMove(action, point);
                if ((handled == false) && (getTileAtPoint(point) == currentValue)) {
                    handled = true;
                    owner.isInputActive(81);
                }
            }
            if ((handled == false) && (suggestMode == false)) {
            	handled = true;
	            // Buttons are tested in order 0..3 and the first hit wins; the tap counts as
	            // handled even if findAndSelect finds nothing.
	            if (MenuBuilder.containsPoint(menuButtons[0], point))
	                findAndSelect(0, true);
	            else if (MenuBuilder.containsPoint(menuButtons[1], point))
	                findAndSelect(1, true);
	            else if (MenuBuilder.containsPoint(menuButtons[2], point))
	                findAndSelect(2, true);
	            else if (MenuBuilder.containsPoint(menuButtons[3], point))
	                findAndSelect(3, true);
	            else handled = false;
            }
        }
        if ((handled) || ((suggestMode == false) && (super.tryMove(action, point)))) {
            return true;
        }
        return false;
    }

    /**
     * Attaches all four buttons to boardSprite hidden, through setVisible and the field alike;
     * load must already have filled menuButtons.
     */
    public final void attach(Group group) {
    	super.attach(group);
        for (int i = 0; i < 4; i++) {
        	menuButtons[i].attach(boardSprite);
        	menuButtons[i].setVisible(false);
        	menuButtons[i].visible = false;
        }
        setLayerVisible(false);
    }

    /**
     * Detaches and drops every owned sprite and slot, returns cardSheet and imageSheet to
     * ResourceCache, and calls FlowBoard's release last. menuButtons and cursorLabel are used
     * without null checks, so load must have run.
     */
    public final void release() {
        for (int i = 0; i < 4; i++) {
        	menuButtons[i].attach(null);
        }
        menuButtons = null;
        ResourceCache.release(this.cardSheet);
        if (this.topBanner != null) {
        	topBanner.attach(null);
            this.topBanner = null;
        }
        if (this.bottomBanner != null) {
        	bottomBanner.attach(null);
            this.bottomBanner = null;
        }

        this.blankImage = null;
        this.revealedImage = null;
        if (this.overlay2 != null) {
        	overlay2.attach((Group) null);
            this.overlay2 = null;
        }
        
        this.maskedImage = null;
        this.cursorLabel.attach(null);
        this.cursorLabel = null;
        if (this.statusLabel != null) {
            this.statusLabel.attach(null);
            this.statusLabel = null;
        }
        for (int i = 0; i < 12; i++) {
	        if (this.playerTokens[i] != null) {
	        	this.playerTokens[i].release();
	            this.playerTokens[i] = null;
	        }
        }
        this.playerTokens = null;

        if (this.sidePanel != null) {
            this.sidePanel.release();
            this.sidePanel = null;
        }

		// Walks the full grid size, checking cellLabels for null on each pass because entries
		// exist only for cells onCellHover touched.
		for (int i = 0; i < this.grid.width * this.grid.height; i++) {
			if (cellLabels != null && cellLabels[i] != null) {
	    		cellLabels[i].setImage(null);
	            cellLabels[i].attach(null);
	            cellLabels[i] = null;
			}
		}
		cellLabels = null;
        if (this.notePad != null) {
        	this.notePad.release();
            this.notePad = null;
        }
        if (this.containerSprite != null) this.containerSprite.attach(null);
        ResourceCache.release(this.imageSheet);
        super.release();
    }

    /**
     * Ready only when the base board, the side panel, the note pad and imageSheet all report
     * ready.
     */
    public final boolean hasView() {
        return (super.hasView()) && (this.sidePanel.hasView()) && (this.notePad.hasView()) && (this.imageSheet.isReady());
    }
}

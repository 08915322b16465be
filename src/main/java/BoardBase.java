public class BoardBase extends FlowBoard {

    public Slot[] playerTokens = null;
    public FlaggedSprite statusLabel;
    public MenuScreen2 notePad;
    public ActorState topBanner, bottomBanner;
    public int animProgress;
    public boolean suggestMode;
    public int phase;
    private ResourceTable sidePanel;
    private FlaggedSprite[] cellLabels = null, menuButtons = null;
    private ButtonState imageSheet, cardSheet;
    private ImageSource blankImage, revealedImage, maskedImage;
    private FlaggedSprite cursorLabel;
    private ActorState overlay2;
    public boolean hideUnknown;

    public final boolean handleEvent(int paramEvent) {
        // Only in suggest mode with an actionable token are events 1, 3 and 4 consumed; all other
        // input falls through to the base class. Hints are refreshed because the selection or
        // phase changed.
        if (this.suggestMode && this.playerTokens[this.currentValue].canAct()) {
            switch (paramEvent) {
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
        return super.handleEvent(paramEvent);
    }

    public BoardBase(StateNode paramAppState, RouteGrid paramBoardModel) {
        super(paramAppState, paramBoardModel);
        this.phase = 2;
    }

    public short getContentHeight() {
        // Leaves 117 below the content, as getSpriteOffset does.
        return (short) (super.getContentHeight() + 117);
    }

    public void onPaintOverlay() {
        if ((this.suggestMode == false)
        		&& !((GameScreen6) clue.appState.resources).state.boardState.isSlotBusy(this.currentValue)) {
            Slot slot = this.playerTokens[this.currentValue];
            // centre the token's panel below its view
            short offset = (short) (slot.view.width - slot.panel.width);
            slot.hintView.setText(MenuBuilder.prefixLabel(this.currentValue));
            slot.panel.setPosition((short) (offset / 2 + slot.view.x), (short) (slot.view.y + slot.view.height));
            slot.panel.setVisible(true);
            return;
        }
		this.playerTokens[this.currentValue].panel.setVisible(false);
    }

    public int getRowHint(int paramInt) {
        return ((GameScreen6) clue.appState.resources).state.boardState.columnOf(paramInt, 0);
    }

    public int getColumnHint(int paramInt) {
        return ((GameScreen6) clue.appState.resources).state.boardState.rowOf(paramInt, 0);
    }

    public final void onValue(int paramInt1, int paramInt2) {
        super.onValue(paramInt1, paramInt2);
        int i1 = 500;
        if ((this.phase == 0) || (this.phase == 1)) {
            // animProgress is clamped at 500 and never reset here; entering phase 0 or 1 with it
            // still at 500 jumps straight to the end state and back to phase 2.
            if (this.animProgress + paramInt2 < i1)
            {
                this.animProgress += paramInt2;
            } else {
                this.animProgress = i1;
                if (this.phase == 0) {
                    this.topBanner.setVisible(false);
                    this.bottomBanner.setVisible(false);
                }
            }
            if (this.phase == 0) {
                // Integer maths: at animProgress 500, 500*535/2/500 is 267, so the top banner ends
                // at height 0 and the bottom at y 565 with height 1. At 250 the step is 133.
                this.topBanner.setSize((short) 360, (short) (267 - this.animProgress * 535 / 2 / 500));
                this.bottomBanner.setPosition((short) 0, (short) (298 + this.animProgress * 535 / 2 / 500));
                this.bottomBanner.setSize((short) 360, (short) (268 - this.animProgress * 535 / 2 / 500));
            } else if (this.phase == 1) {
                this.topBanner.setSize((short) 360, (short) (1 + this.animProgress * 535 / 2 / 500));
                this.bottomBanner.setPosition((short) 0, (short) (566 - this.animProgress * 535 / 2 / 500));
                this.bottomBanner.setSize((short) 360, (short) (1 + this.animProgress * 535 / 2 / 500));
            }
            if (this.animProgress == i1) this.phase = 2;
        }
    }

    public void onBeforeBuild() {
        this.containerSprite.attach(this.view);
        this.view.setPosition((short) 0, (short) this.getSidebarWidth());
        this.view.setSize((short) 360, (short) this.getPanelWidth());
        this.containerSprite.setPosition((short) 0, (short) 0);
        this.containerSprite.setSize((short) 360, (short) this.getPanelWidth());
        this.cursorLabel.attach(this.view);
        this.cursorLabel.setPosition((short) 0, (short) 33);
        this.overlay2.attach((Group) this.boardSprite);
        // The banners span y 31 to 298 and 298 to 566, 535 px in all, the same 535 that onValue
        // uses. Phase 0 opens them from the seam at 298 and phase 1 closes them.
        this.topBanner.setPosition((short) 0, (short) 31);
        this.topBanner.setSize((short) 360, (short) 267);
        this.topBanner.setCoords(this.loadPalette());
        this.topBanner.setVisible(false);
        this.bottomBanner.setPosition((short) 0, (short) 298);
        this.bottomBanner.setSize((short) 360, (short) 268);
        this.bottomBanner.setCoords(this.loadPalette());
        this.bottomBanner.setVisible(false);
        this.view.bringToFront((Group) this.containerSprite);
        this.notePad.setupSprites(this.boardSprite, 2);
        statusLabel.attach((Group) this.view);
        // statusLabel and cursorLabel are assigned in load, so load has to come before
        // onBeforeBuild.
        statusLabel.setPosition((short) (this.view.width - statusLabel.width), (short) (this.view.height - statusLabel.height - 13));
    }

    public short getSidebarWidth() {
        return 33;
    }

    public short getPanelWidth() {
        return (short) 531;
    }

    public final void load() {
        super.load();

        this.blankImage = (ImageSource)this.imageSheet.state.getValue(3);
        this.revealedImage = (ImageSource)this.imageSheet.state.getValue(4);
        this.maskedImage = (ImageSource)this.imageSheet.state.getValue(5);
        this.cursorLabel = (FlaggedSprite)this.imageSheet.state.getValue(6);
        this.overlay2.setCoords(this.loadPalette());
        this.overlay2.setVisible(false);
        this.statusLabel = (FlaggedSprite)this.imageSheet.state.getValue(1);

        // playerTokens and its 12 slots come from receivedAttributes, which has to run before
        // load.
        Slot[] arrayOfPlayerSprite2 = this.playerTokens;
        for (int i4 = 0; i4 < 12; ++i4) {
            arrayOfPlayerSprite2[i4].load();
        }

        this.sidePanel.load();
        this.notePad.load();

        // menuButtons stays full of nulls until this point. attach, hideMenus, tryMove and release
        // all dereference it, so they need load to have run first.
        FlaggedSprite[] arrayOfSprite2 = this.menuButtons;
        for (int i4 = 0; i4 < 4; ++i4) {
            arrayOfSprite2[i4] = ((FlaggedSprite)this.cardSheet.state.getValue(i4));
        }
    }

    private short[] loadPalette() {
        return (short[])this.imageSheet.state.getValue(0);
    }

    public final void onCurrentTileTapped() {
        this.owner.isInputActive(80);
    }

    public final void drawPipes(int paramInt) {
        // selectedToken is written only when the selection actually changes.
        if (this.currentValue != paramInt) {
            ((GameScreen6) clue.appState.resources).state.boardState.lastDirection = (byte) paramInt;
        }
        super.drawPipes(paramInt);
    }

    public final void onBuildComplete() {
        super.onBuildComplete();
    }

    public final boolean findAndSelect(int paramInt, boolean paramBoolean) {
        // Refused in suggest mode, so menu buttons are neither placed nor acted on then.
        if (this.suggestMode) return false;
        return super.findAndSelect(paramInt, paramBoolean);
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

    public final short getCellWidth() {
        // Cell size 40 is also hard-coded throughout this class; changing it here alone would not
        // move any of the layout.
        return 40;
    }

    public final short getCellHeight() {
        return 40;
    }

    public final short getMargin() {
        // Matches the 200 px added to the token view width in addRegionBorder.
        return 200;
    }

    public final short getSpriteOffset() {
        return 117;
    }

    public final boolean isPreset(int paramInt) {
        return this.playerTokens[paramInt].active;
    }

    public final void markPreset(int paramInt) {
        this.playerTokens[paramInt].attach((Group) this.boardSprite);
    }

    public final void addRegionBorder(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
        Slot slot;

        if (isPreset(paramInt1)) {
            slot = this.playerTokens[paramInt1];

            // Columns paramInt2..paramInt4 and rows paramInt3..paramInt5 at 40 px per cell, with
            // 100 px added on each side and 10 px above. For columns 2..4, x is originX-20 and the
            // width is 320.
            slot.view.setPosition((short) (this.originX + paramInt2 * 40 - 100), (short) (this.originY + paramInt3 * 40 - 10));
            slot.view.setSize((short) (200 + 40 * (paramInt4 - paramInt2 + 1)), (short) (10 + 40 * (paramInt5 - paramInt3 + 1)));

            // updateHints reads selectedA and selectedB, so syncTokenHints has to run first.
            syncTokenHints(paramInt1);
            updateHints(paramInt1);
            
            slot.buildLayout(MenuBuilder.suffixLabel(paramInt1));
        }
    }

    public final short getContentWidth() {
        return this.contentWidth;
    }

    public final void updateScroll(int paramInt) {
		super.updateScroll(paramInt);
        // Keeps the cursor grid aligned to the 40 px cells while scrolling. With x 90, 90 % 40 is
        // 10, so the position is -30. Java's % keeps the sign, so with x -50 the position is -50.
        this.cursorLabel.setPosition((short) (-(40 - this.boardSprite.x % 40)), (short) (-(40 - this.boardSprite.y % 40)));
    }

    public final void onPaintStart(int paramInt) {
    	if (suggestMode) return;

        // Highlights every cell of region paramInt, except in suggest mode.
        for (int i1 = 0; i1 < this.grid.height; ++i1) {
            for (int i2 = 0; i2 < this.grid.width; ++i2) {
            	if (matchesTileOrEdge(i2, i1, paramInt)) {
            		addHighlight((Group) this.boardSprite, (short) (this.originX + i2 * 40), (short) (this.originY + i1 * 40),
					        (short) 40, (short) 40, this.loadPalette());
            	}
            }
        }
    }

    public final void onCellPainted(int paramInt1, int paramInt2, int paramInt3) {
        // Draws a border only on the first open neighbour outside region paramInt3, checked below,
        // above, left, right in that order, so each cell gets at most one edge.
        if (this.grid.isOpen(paramInt1, paramInt2) == true) {
            int i1 = 0, i2 = 0;
            boolean bool = false;

            if ((this.grid.isOpen(paramInt1, paramInt2 + 1) == true)
                    && ( matchesTileOrEdge(paramInt1, paramInt2 + 1, paramInt3) == false)) {
                // bool true draws a horizontal 40x1 edge with 1x5 end ticks; false draws a
                // vertical 1x40 edge with 5x1 end ticks.
                bool = true;
                i2 = (short) 40;
            } else if ((this.grid.isOpen(paramInt1, paramInt2 - 1) == true)
                    && (matchesTileOrEdge(paramInt1, paramInt2 - 1, paramInt3) == false)) {
                bool = true;
                i2 = 0;
            } else if ((this.grid.isOpen(paramInt1 - 1, paramInt2) == true)
                    && (matchesTileOrEdge(paramInt1 - 1, paramInt2, paramInt3) == false)) {
                bool = false;
                // 3 / 2 is integer division and yields 1, so left and right edges sit 1 px below
                // the cell top.
                i2 = (short) (3 / 2);
            } else if ((this.grid.isOpen(paramInt1 + 1, paramInt2) == true)
                    && (matchesTileOrEdge(paramInt1 + 1, paramInt2, paramInt3) == false)) {
                i1 = (short) 40;
                bool = false;
                i2 = (short) (3 / 2);
            } else {
                return;
            }
            addHighlight((Group) this.boardSprite, (short) (this.originX + paramInt1 * 40 + i1 + (bool ? (short) 3 : (short) -5) / 2), (short) (this.originY + paramInt2 * 40 + i2 - (bool ? (short) 5 : 0) / 2), (short) (bool ? 1
                    : (short) 5), (short) (bool ? (short) 5 : (short) 1), ShortParams.create(0, 0, 0));
            addHighlight((Group) this.boardSprite, (short) (this.originX + (paramInt1 + (bool ? 1 : 0)) * 40 + i1 - (bool ? (short) 3 : (short) 5) / 2), (short) (this.originY
                    + (paramInt2 + (bool ? 0 : 1)) * 40 + i2 - (short) 5 / 2), (short) (bool ? 1 : (short) 5), (short) (bool ? (short) 5 : (short) 1), ShortParams.create(0, 0, 0));
            addHighlight((Group) this.boardSprite, (short) (this.originX + paramInt1 * 40 + i1), (short) (this.originY + paramInt2 * 40 + i2), (short) (bool ? (short) 40
                    : (short) 1), (short) (bool ? (short) 1 : (short) 40), ShortParams.create(0, 0, 0));
        }
    }

    public final void onPaintEnd(int paramEvent) {
        super.onPaintEnd(paramEvent);

        int i3 = this.grid.width;
        int offsetX = 0;
        int i5 = this.grid.height;
        int offsetY = 0;

        this.clearHighlights();
        this.updateSegments();

        for (int i2 = 0; i2 < 12; ++i2) if (this.playerTokens[i2].active == true) this.playerTokens[i2].reset();

        this.notePad.setVisible(true);
        this.notePad.refresh();
        this.notePad.view.invalidate();
        int i4 = this.grid.width;
        for (int i7 = 0; i7 < this.grid.height; ++i7) {
            for (int i8 = 0; i8 < this.grid.width; ++i8) {
            	if (matchesTileOrEdge(i8, i7, this.currentValue)) {
                    // Builds the bounding box of the current region. The minimums start at width
                    // and height and the maximums at 0, so they keep those values if no cell
                    // matches.
                    if (i8 < i3) i3 = i8;
                    if (i7 < i5) i5 = i7;
                    if (i8 > offsetX) offsetX = i8;
                    if (i7 > offsetY) offsetY = i7;
                    this.cellLabels[i8 + i4 * i7].invalidate();
                }
            }
        }

        for (int i2 = 0; i2 < this.highlightCount; ++i2) {
            this.highlights[i2].invalidate();
        }
        
        if (this.playerTokens[this.currentValue].active == true) this.playerTokens[this.currentValue].reset();
        if (this.suggestMode == false) {
            this.hideMenus(false);
            for (int i2 = 0; i2 < 4; ++i2) {
                if (findAndSelect(i2, false)) {
                	this.menuButtons[i2].attach((Group) this.boardSprite);
                    short i6 = 0;
                    switch (i2) {
                        case 0:
                            // Centres button 0 above the box. For columns 2..4, (4+2+1)*40/2 is
                            // 140, the middle of the 80..200 span, less half the button width.
                            this.menuButtons[i2].setPosition(
                            		(short) (((offsetX + i3 + 1) * 40 - this.menuButtons[i2].width) / 2 + this.originX),
                            		(short) (i5 * 40 + this.originY - this.menuButtons[i2].height - 5));
                            break;
                        case 1:
                        	// Button 1 moves down past the token's caption panel when that panel
                        	// is showing.
                        	if (this.playerTokens[this.currentValue].panel.visible) i6 = this.playerTokens[this.currentValue].panel.height;
                        		this.menuButtons[i2].setPosition(
                        				(short) (((offsetX + i3 + 1) * 40 - this.menuButtons[i2].width) / 2 + this.originX),
                        				(short) (((offsetY + 1) * 40) + this.originY + i6 + 5));
                            break;
                        case 2:
                            this.menuButtons[i2].setPosition(
                            		(short) (i3 * 40 + this.originX - this.menuButtons[i2].width - 5),
                            		(short) ((((offsetY + i5 + 1) * 40) - this.menuButtons[i2].height) / 2 + this.originY));
                            break;
                        case 3:
                            this.menuButtons[i2].setPosition((short) (((offsetX + 1) * 40) + this.originX + 5),
                            		(short) ((((offsetY + i5 + 1) * 40) - this.menuButtons[i2].height) / 2 + this.originY));
                            break;
                        default:
                            break;
                    }
                    this.menuButtons[i2].setVisible(true);
                    this.menuButtons[i2].invalidate();
                }
            }
            // All four buttons are refreshed, including the ones that were just hidden.
            this.menuButtons[0].invalidate();
            this.menuButtons[1].invalidate();
            this.menuButtons[2].invalidate();
            this.menuButtons[3].invalidate();
        }
    }

    public final void onCellHover(int paramInt1, int paramInt2, int paramInt3) {
        int i1 = paramInt1 + this.grid.width * paramInt2;
        // The index x + width*y matches the one that onPaintEnd and refreshCells read back.
        this.cellLabels[i1] = new FlaggedSprite();
        this.cellLabels[i1].attach((Group) this.boardSprite);
        this.cellLabels[i1].setPosition((short) (this.originX + paramInt1 * 40), (short) (this.originY + paramInt2 * 40));
        this.cellLabels[i1].setSize((short) 40, (short) 40);
        this.cellLabels[i1].lockAndHide(true);
        // Special cells always show blankImage, whatever the value or mask state.
        this.cellLabels[i1].setImage(this.grid.isSpecial(paramInt1, paramInt2) == true ? this.blankImage : pickCellImage(paramInt3));

    }

    public final void prepare() {
    	super.prepare();
        this.imageSheet = ResourceCache.fetch(327690);

        this.playerTokens = new Slot[12];
        for (int i1 = 0; i1 < this.playerTokens.length; ++i1) this.playerTokens[i1] = null;

        for (int i1 = 0; i1 < 12; ++i1) {
            this.playerTokens[i1] = new Slot(this.context);
    		this.playerTokens[i1].prepare();
        }

        this.sidePanel = new ResourceTable(this.context);
        this.sidePanel.prepare();

        this.notePad = new MenuScreen2(this.context);
        this.notePad.prepare();

        // Sized from the grid at this point; every later x + width*y index assumes the dimensions
        // stay the same.
        this.cellLabels = new FlaggedSprite[this.grid.width * this.grid.height];
        for (int i1 = 0; i1 < this.cellLabels.length; ++i1) this.cellLabels[i1] = null;

        this.overlay2 = new ActorState();
        this.topBanner = new ActorState();
        this.bottomBanner = new ActorState();

        this.cardSheet = ResourceCache.fetch(557073);

        this.menuButtons = new FlaggedSprite[4];

        for (int i1 = 0; i1 < this.menuButtons.length; ++i1) this.menuButtons[i1] = null;
    }

    public final boolean selectTile(int paramInt) {
        return findAndSelect(paramInt, true);
    }

    public final boolean isCurrentTokenMovable() {
        return this.playerTokens[this.currentValue].canAct();
    }

    public final void setSuggestMode(boolean paramBoolean) {
        // Entering suggest mode unmasks cells (hideUnknown false) and leaving masks them again.
        // This runs before suggestMode changes, so the hint refreshes inside it use the new
        // hideUnknown.
        this.refreshCells((paramBoolean == false) ? true : false);
        this.suggestMode = paramBoolean;
        if (this.suggestMode) {
            this.hideMenus(false);
            drawPipes(this.currentValue);
            // suggestMode is already true here, so onPaintEnd skips placing the menu buttons.
            onPaintEnd(this.currentValue);
            this.playerTokens[this.currentValue].setPhase(this.suggestMode ? 1 : 0);
        } else {
        	clearHighlights();
            drawPipes(this.currentValue);
            syncTokenHints(this.currentValue);
            updateHints(this.currentValue);
            this.playerTokens[this.currentValue].setPhase(this.suggestMode ? 1 : 0);
        }
    }

    public final int getTokenRow() {
        return this.playerTokens[this.currentValue].selectedA - 1;
    }

    public final int getTokenCol() {
        return this.playerTokens[this.currentValue].selectedB - 1;
    }

    public final void onResume(boolean paramBoolean) {
        this.refreshCells(true);
        this.onPaintEnd(this.currentValue);
    }

    public void setTokenState(int paramInt) {
        this.playerTokens[this.currentValue].setPhase(paramInt);
    }

    private void syncTokenHints(int paramInt) {
        Slot slot = this.playerTokens[paramInt];
        int i2 = getRowHint(paramInt);
        int i3 = getColumnHint(paramInt);
        // Out-of-range hints (rows 6 and up, columns 9 and up) count as none. Values are stored
        // plus one, so 0 means none: row hint 3 is stored as 4, and getTokenRow returns -1 for
        // none.
        if (i2 >= 6) i2 = -1;
        if (i3 >= 9) i3 = -1;
        slot.selectedA = (i2 + 1);
        slot.selectedB = (i3 + 1);
    }

    private void hideMenus(boolean paramBoolean) {
        this.menuButtons[0].setVisible(false);
        this.menuButtons[1].setVisible(false);
        this.menuButtons[2].setVisible(false);
        this.menuButtons[3].setVisible(false);
    }

    private void refreshCells(boolean paramBoolean) {
        this.hideUnknown = paramBoolean;

        int i1 = this.grid.width;

        for (int i2 = 0; i2 < this.grid.height; ++i2) {
            for (int i3 = 0; i3 < this.grid.width; ++i3) {
                int i4 = this.grid.valueAt(i3, i2);
                if ((i4 > -1) && (this.grid.isSpecial(i3, i2) == false)) this.cellLabels[i3 + i1 * i2].setImage(pickCellImage(i4));
            }
        }

        for (int i5 = 0; i5 < 12; ++i5)
            if (((GameScreen6) clue.appState.resources).state.boardState.isNodeLocked(i5)) {
                syncTokenHints(i5);
                updateHints(i5);
                this.playerTokens[i5].reset();
            }
    }

    private void updateHints(int paramInt1) {
        int selectedA = this.playerTokens[paramInt1].selectedA - 1;
        EnabledMask rowMask = ((GameScreen6) clue.appState.resources).state.boardState.visited;
        if ((selectedA == -1) || (selectedA >= 6)) {
            this.playerTokens[paramInt1].showSlot(1, null);
        } else {
            this.playerTokens[paramInt1].showSlot(1,
            		this.overlay.getCell(selectedA, (rowMask.enabled[selectedA] == false && this.hideUnknown == true) ? 1 : 0));
        }

        selectedA = this.playerTokens[paramInt1].selectedB - 1;
        FlagSet colMask = ((GameScreen6) clue.appState.resources).state.boardState.marks;

        if ((selectedA == -1) || (selectedA >= 9)) {
            this.playerTokens[paramInt1].showSlot(2, null);
        } else {
            // The variants are flipped compared with rows: column hints use cell 0 when masked and
            // 1 otherwise, while row hints use 1 when masked.
            this.playerTokens[paramInt1].showSlot(2, this.sidePanel.getCell(selectedA, (colMask.enabled[selectedA] == false && this.hideUnknown == true) ? 0 : 1));
        }
    }

    private ImageSource pickCellImage(int paramInt) {
        FlagSet3 usedTiles = ((GameScreen6) clue.appState.resources).state.boardState.flags;
        // The masked image is used only while hiding unknowns and the tile's flag is unset.
        return ((usedTiles.flags[paramInt] == false) && (hideUnknown == true) ? this.maskedImage
                : this.revealedImage);
    }

    public final boolean tryMove(byte paramEvent, short[] paramArrayOfShort) {
        boolean i1 = false;
        if (validate(paramArrayOfShort)) {
            if (suggestMode) {
                // In suggest mode the token gets the first try. A tap that lands on the current
                // token's own tile is still consumed.
                i1 = playerTokens[currentValue].tryMove(paramEvent, paramArrayOfShort);
                if ((i1 == false) && (getTileAtPoint(paramArrayOfShort) == currentValue)) {
                    i1 = true;
                    owner.isInputActive(81);
                }
            }
            if ((i1 == false) && (suggestMode == false)) {
            	i1 = true;
	            // Buttons are hit-tested 0 to 3, and the first hit wins. super.tryMove is only
	            // reached outside suggest mode, and only if nothing claimed the touch.
	            if (MenuBuilder.containsPoint(menuButtons[0], paramArrayOfShort))
	                findAndSelect(0, true);
	            else if (MenuBuilder.containsPoint(menuButtons[1], paramArrayOfShort))
	                findAndSelect(1, true);
	            else if (MenuBuilder.containsPoint(menuButtons[2], paramArrayOfShort))
	                findAndSelect(2, true);
	            else if (MenuBuilder.containsPoint(menuButtons[3], paramArrayOfShort))
	                findAndSelect(3, true);
	            else i1 = false;
            }
        }
        if ((i1) || ((suggestMode == false) && (super.tryMove(paramEvent, paramArrayOfShort)))) {
            return true;
        }
        return false;
    }

    public final void attach(Group group) {
    	super.attach(group);
        for (int i = 0; i < 4; i++) {
        	menuButtons[i].attach((Group) boardSprite);
        	menuButtons[i].setVisible(false);
        	menuButtons[i].visible = false;
        }
        setLayerVisible(false);
    }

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

		// Uses the grid dimensions, so this runs before super.release.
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
        // Last, so base fields used above stay valid until here.
        super.release();
    }

    public final boolean hasView() {
        // Dereferences sidePanel and notePad, so it is valid only between receivedAttributes and
        // release.
        return (super.hasView()) && (this.sidePanel.hasView()) && (this.notePad.hasView()) && (this.imageSheet.isReady());
    }
}

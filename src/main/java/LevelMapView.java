/**
 * Draws a map of up to twelve levels on a grid of 8-by-8 cells and traces a route to a picked
 * level. FlowBoard drives the build through callbacks: onCellHover creates a colour block and an
 * image sprite per cell, onCellFlagged and onCellCleared add grey separators, markPreset and
 * addRegionBorder make one labelled group per level, and onPaintStart recolours cells.
 * selectRegion runs ShortestPaths over grid.linkMatrix, joins the route's cells with black bars
 * and an arrow, then refreshLevelInfo fills the side panel. prepare must precede load, and load
 * precede attach, since each reads what the one before set up.
 */
public final class LevelMapView extends FlowBoard {

    /**
     * Pulls the widgets and images this view uses out of the host's state table by fixed index. It
     * writes into arrowSprites, which prepare allocates, and reads resources, which prepare
     * fetches, so prepare has to run first.
     */
    public final void load() {
        super.load();
        for (int i = 0; i < 4; i++)
            arrowSprites[i] = (FlaggedSprite) host.state.getValue(6 + i);
        backSprite = (FlaggedSprite) host.state.getValue(24);
        lockedImage = (ImageSource) host.state.getValue(10);
        emptyImage = (ImageSource) host.state.getValue(11);
        highlightColors = (short[]) host.state.getValue(4);
        timer = (GameState) host.state.getValue(44);
        pointer = (GameState) host.state.getValue(45);
        scrollPane = (Group) host.state.getValue(17);
        panel = (TextRunLayout) host.state.getValue(18);
        levelNameLabel = (TextRunLayout) host.state.getValue(19);
        statusBar = (ActorState) host.state.getValue(20);
        anchor = (Group) host.state.getValue(21);
        boardNode = (Group) host.state.getValue(22);
        confirmButton = (FlaggedSprite) host.state.getValue(23);
        // These two styles come from the resource bundle rather than the host: labelFont marks
        // levels shown as "?" and highlightFont the current level in addRegionBorder.
        labelFont = (PanelFrame) resources.state.getValue(22);
        highlightFont = (PanelFrame) resources.state.getValue(21);
    }

    /**
     * Starting the timer after a delay of 916 is what lets onValue and tryMove forward input to
     * FlowBoard, since both check timer.isRegistered().
     */
    public final void hideWidgets() {
        containerSprite.setVisible(false);
        panel.setVisible(false);
        LayoutUtils.startDelayed(timer, 916);
    }

    /**
     * The panel text is rebuilt before the widgets show, and stopping the timer afterwards makes
     * onValue pin the cursor and tryMove refuse moves.
     */
    public final void showWidgets() {
        refreshLevelInfo();
        containerSprite.setVisible(true);
        panel.setVisible(true);
        // The confirm pointer plays only when the stage reports the current slot as not busy.
        setConfirmVisible(!ClueSession.instance().state.stage.isSlotBusy(currentValue));
        LayoutUtils.stop(timer);
    }

    /**
     * True once selectRegion's route walk has settled its selection on the same level as
     * currentValue; selectedIndex starts at -1, so it is false before any selection.
     */
    public final boolean isCurrentLevel() {
        if (selectedIndex == currentValue)
            return true;
        return false;
    }

    /**
     * The arrays stay null until prepare allocates them; selectedIndex of -1 matches no level.
     */
    public LevelMapView(StateNode state, RouteGrid grid) {
        super(state, grid);

        arrowSprites = null;

        cellNodes = null;
        labelNodes = null;
        cellSprites = null;

        selectedIndex = -1;
    }

    /**
     * Adds one black bar, getSpriteWidth() (4) thick, joining the centres of two cells in the same
     * row or column and extending half a thickness past each end. Each call uses the next free
     * slot in lineNodes and advances lineCount; a pair that shares neither x nor y gets a bar with
     * no position or size set.
     */
    private void drawConnector(int x1, int y1, int x2, int y2) {
        lineNodes[lineCount] = new ActorState();
        lineNodes[lineCount].attach(boardSprite);

        // Vertical case, traced with x1 = x2 = 2, y1 = 5, y2 = 3: x = originX + 16 + 2 = originX +
        // 18, y starts at the smaller row, originY + 24 + 2, and the height is 2 * 8 + 4 = 20, so
        // the bar covers both cell centres.
        if (x1 == x2) {
            lineNodes[lineCount].setPosition(
                    (short) (originX + (x1 * getCellWidth())
                            + (getCellWidth() - getSpriteWidth()) / 2),
                    (short) (originY + ((y1 < y2 ? y1 : y2) * getCellHeight())
                            + (getCellHeight() - getSpriteWidth()) / 2));
            lineNodes[lineCount].setSize(
                    getSpriteWidth(),
                    (short) (((MathUtil.abs(y2 - y1) * getCellHeight()) + getSpriteWidth())));
        } else if (y1 == y2) {
            // Horizontal case mirrors the vertical one, starting at the smaller column and
            // spanning |x2 - x1| cells plus the bar thickness.
            lineNodes[lineCount].setPosition(
                    (short) (originX + (x1 < x2 ? x1 : x2) * getCellWidth()
                            + (getCellWidth() - getSpriteWidth()) / 2),
                    (short) (originY + y1 * getCellHeight()
                            + (getCellHeight() - getSpriteWidth()) / 2));
            lineNodes[lineCount].setSize(
                    (short) (((MathUtil.abs(x2 - x1) * getCellWidth()) + getSpriteWidth())),
                    getSpriteWidth());
        }

        lineNodes[lineCount].setColor(ShortParams.create(0, 0, 0));

        lineCount++;
    }

    /**
     * Only levels 0 to 11 fill the panel; for any other currentValue, including -1, nothing
     * changes.
     */
    private void refreshLevelInfo() {
        int level = currentValue;
        if (level > -1 && level < 12) {
            CString s = new CString(MenuBuilder.prefixLabel(level));
            // The title is cut down to fit its parent's width in the label's current style before
            // it is shown.
            LayoutUtils.ellipsize(s, levelNameLabel.parent.width, levelNameLabel.currentStyle);
            levelNameLabel.setText(s);

            // The five item lines show entry text only for a level the stage reports locked;
            // otherwise they show an empty CString.
            boolean isActive = ClueSession.instance().state.stage.isNodeLocked(level);

            for (int i = 0; i < 5; i++) {
                CString text = new CString();
                if (isActive) {
                    StageController stage = ClueSession.instance().state.stage;

                    PlaceEntryList items = stage.level.findLayer(level).entries;
                    // A level with fewer than five entries leaves the remaining lines blank.
                    if (items.items.size() > i) {
                        PlaceEntry item = items.itemAt(i);
                        text = TextStore.loadText(item.index);
                    } else
                        text = ByteUtils.toByteBuffer("");
                }
                // The five item labels live at host state indices 12 to 16, one per line i.
                TextRunLayout itemLabel = (TextRunLayout) host.state.getValue(12 + i);

                StageController stage = ClueSession.instance().state.stage;

                PlaceEntryList items = stage.level.findLayer(level).entries;
                boolean isOwned = false;
                // The style is chosen from the entry's flag even when the text is blank: style 48
                // for a flagged entry, 47 otherwise, and 47 when the line has no entry.
                if (items.items.size() > i) {
                    PlaceEntry item = items.itemAt(i);
                    isOwned = item.flagged;
                }

                itemLabel.setStyle((PanelFrame)
                        host.state.getValue(
                                isOwned ? 48 : 47));

                CString sb = new CString(text);
                LayoutUtils.ellipsize(sb, itemLabel.parent.width, itemLabel.currentStyle);
                itemLabel.setText(sb);
            }

            // The panel is shown first and hidden again below only for an unlocked level other
            // than the selected one.
            panel.setVisible(true);

            if (ClueSession.instance().state.stage.isNodeLocked(level)) {
                StageController stage = ClueSession.instance().state.stage;
                EntryTable entry = stage.level.findLayer(level);

                boolean hasScene = true;
                // A limit of -1 or 6 means no scene image; any other limit indexes both the
                // overlay row and the colour entry at 25 + limit in attachScene.
                if ((entry.limit == -1) || (entry.limit == 6))
                    hasScene = false;

                if (hasScene)
                    attachScene(entry.limit);
                else {
                    cursorSprite.setVisible(false);

                    statusBar.setVisible(false);

                    setConfirmVisible(false);
                }
            } else {
                // The panel still shows for the route's selected level even when it is unlocked;
                // only the cursor, status bar and confirm pointer are hidden.
                if (!isCurrentLevel()) {
                    panel.setVisible(false);
                }
                cursorSprite.setVisible(false);

                statusBar.setVisible(false);

                setConfirmVisible(false);
            }
        }
    }

    /**
     * Shows the scene for a scene number: the status bar takes the colour array at host index 25 +
     * lvl and the cursor takes column 0 of that overlay row.
     */
    private void attachScene(int lvl) {
        short[] pos = (short[]) host.state.getValue(25 + lvl);
        statusBar.setVisible(true);
        statusBar.setColor(pos);

        cursorSprite.setImage(overlay.getCell(lvl, 0));
        cursorSprite.setVisible(true);

        // The cursor is centred horizontally over boardNode and aligned to its top, in anchor's
        // coordinates, since the cursor is attached to anchor; onValue uses the same placement.
        cursorSprite.setPosition(
                (short) ((boardNode.x - anchor.x) +
                        (boardNode.width -
                                cursorSprite.width) / 2),
                (short) (boardNode.y - anchor.y));

        boolean flag = !ClueSession.instance().state.stage.isSlotBusy(currentValue);

        setConfirmVisible(flag);
    }

    /**
     * Shows or hides the confirm pointer animation, which is shared through host index 46 and is
     * retargeted to confirmButton each time it starts.
     */
    private void setConfirmVisible(boolean flag) {
        if (flag) {
            StreamRecord anim = (StreamRecord)
                    host.state.getValue(46);
            anim.parent = confirmButton;
            // Frame and flag are reset so playback starts from the first frame.
            anim.frame = 0;
            anim.flag = 0;
            LayoutUtils.playForward(pointer);
        } else {
            // The pointer's clock is rewound before it stops, so a later start plays from the
            // beginning.
            pointer.time = 0;
            LayoutUtils.stop(pointer);
            confirmButton.setVisible(false);
        }
    }

    /**
     * While the timer is not registered, the cursor is kept at its rest position over boardNode
     * instead of following the input.
     */
    public final void onValue(int x, int y) {
        if (!timer.isRegistered()) {
            cursorSprite.setPosition(
                    (short) ((boardNode.x - anchor.x) +
                            (boardNode.width - cursorSprite.width) / 2),
                    (short) (boardNode.y - anchor.y));
        } else {
            super.onValue(x, y);
        }
    }

    public final void fireAction() {
        context.isInputActive(37);
    }

    /**
     * Rebuilds the route drawing for a newly picked level and then refreshes the panel. Old
     * connectors, arrows and the back marker are removed first so nothing from the previous route
     * stays on the board.
     */
    public final void selectRegion(int level) {
        super.selectRegion(level);

        if (lineNodes != null) {
            for (int i = 0; i < (grid.width * grid.height); i++) {
                if (lineNodes[i] != null) {
                    lineNodes[i].attach(null);
                    lineNodes[i] = null;
                }
                // Resetting inside the loop still leaves lineCount at 0 once the loop ends, so new
                // connectors start from slot 0.
                lineCount = 0;
            }
        }

        if (arrowSprites != null) {
            for (int i = 0; i < 4; i++) {
                if (arrowSprites[i] != null)
                    arrowSprites[i].attach(null);
            }
        }

        if (backSprite != null)
            backSprite.attach(null);

        // When the pick is the stage's current level no route is drawn, and selectedIndex keeps
        // its earlier value.
        if (ClueSession.instance().state.stage.level.getCurrent().currentIndex != level) {
            RouteGrid grid = this.grid;
            int start = ClueSession.instance().state.stage.level.getCurrent().currentIndex;
            int goal = level;
            // The 12 matches the twelve level slots; linkMatrix holds the link weights that
            // addRegionBorder raises to 100 for levels shown as "?".
            ShortestPaths finder = new ShortestPaths(grid.linkMatrix, 12);
            int[] path = finder.pathTo(start, goal);
            finder.reset();

            // the path ends with the marker value 1000
            int length = 0;
            // Counts the entries before the 1000 terminator; the walk below indexes path[length -
            // 1], so it relies on the path having at least one entry.
            for (; path[length] != 1000; length++) {
            }

            byte fromX = -1;
            byte fromY = -1;
            byte toX = -1;
            byte toY = -1;
            int i = length;
            StageController stage = ClueSession.instance().state.stage;
            // The selection starts at the last path entry and can only move toward level: on each
            // step where it still equals currCell and that cell is not preset or is locked, it
            // moves to prevCell unless prevCell is a preset, unlocked level other than
            // currentValue. Once it stays behind, later cells no longer match it.
            selectedIndex = path[length - 1];
            do {
                int prevCell;
                // The walk goes from the last path entry down to path[0], pairing each cell with
                // the next one toward level; at i = 0 that next cell is level itself.
                if (--i == 0) {
                    prevCell = level;
                } else {
                    prevCell = path[i - 1];
                }

                int currCell = path[i];

                if (selectedIndex == currCell) {
                    if (!isPreset(currCell)
                            || stage.isNodeLocked(currCell)) {
                        if ((isPreset(prevCell) && (prevCell != currentValue))
                                && !stage.isNodeLocked(prevCell)) {
                            selectedIndex = currCell;
                        } else {
                            selectedIndex = prevCell;
                        }
                    }
                }

                byte lastFromX = fromX;
                byte lastFromY = fromY;
                // from is the point in currCell facing prevCell and to, below, the point in
                // prevCell facing currCell; until it is updated, to still holds the entry point
                // into currCell from the previous step.
                fromX = this.grid.rowToAt(currCell, prevCell);
                fromY = this.grid.colToAt(currCell, prevCell);

                // Joins the entry point into currCell to its exit point, skipped on the first step
                // while to is still -1. Aligned points get one bar; otherwise two bars meet at a
                // corner.
                if (((fromX != toX) || (fromY != toY))
                        && ((fromX != -1) && (fromY != -1))
                        && ((toX != -1) && (toY != -1))) {
                    if ((fromX == toX) || (fromY == toY)) {
                        if ((fromX != toX) || (fromY != toY)) {
                            this.drawConnector(fromX, fromY, toX, toY);
                        }
                    } else if (((lastFromX == toX) && (lastFromY > toY)) || ((lastFromX == toX) && (lastFromY < toY))) {
                        this.drawConnector(fromX, fromY, toX, fromY);
                        this.drawConnector(toX, toY, toX, fromY);
                    } else {
                        this.drawConnector(fromX, fromY, fromX, toY);
                        this.drawConnector(toX, toY, fromX, toY);
                    }
                }

                toX = this.grid.rowToAt(prevCell, currCell);
                toY = this.grid.colToAt(prevCell, currCell);
                // The link between the two cells is drawn on every step.
                this.drawConnector(fromX, fromY, toX, toY);

                // The arrow is placed only on the last link, the one ending at level.
                if (i == 0) {
                    int arrow = 1;
                    int offsetX = 0;
                    int offsetY = 0;

                    // Direction is read from the last link: same x picks up (1) or down (3), same
                    // y picks left (0) or right (2), and the offset is one cell in that direction.
                    // Points sharing neither keep arrow 1 with no offset.
                    if (toX == fromX) {
                        if (toY < fromY) {
                            arrow = 1;
                            offsetY = -getCellWidth();
                        } else {
                            arrow = 3;
                            offsetY = getCellWidth();
                        }
                    } else if (toY == fromY) {
                        if (toX < fromX) {
                            arrow = 0;
                            offsetX = -getCellWidth();
                        } else {
                            arrow = 2;
                            offsetX = getCellWidth();
                        }
                    }

                    this.arrowSprites[arrow].attach(boardSprite);
                    // Centres the arrow on the target point and moves it half a cell along the
                    // direction. With width 5 going left: (8 - 5 - 8) / 2 truncates to -2, minus 5
                    // % 2 gives -3, so x = originX + toX * 8 - 3.
                    this.arrowSprites[arrow].setPosition((short) ((originX + (toX * getCellWidth())) +
                            (getCellWidth() - this.arrowSprites[arrow].width + offsetX) / 2 -
                            (this.arrowSprites[arrow].width % 2)), (short) ((originY + (toY * getCellHeight())) +
                            (getCellHeight() - this.arrowSprites[arrow].height + offsetY) / 2 -
                            (this.arrowSprites[arrow].height % 2)));
                }
            } while (i > 0);

            // When the route's selection settled on currentValue the back marker stays off;
            // otherwise it is centred inside the currentValue level's group.
            if (isCurrentLevel()) {
                backSprite.attach(null);
            } else {
                backSprite.attach(cellNodes[currentValue]);
                backSprite.setVisible(true);
                backSprite.setPosition(
                        (short)
                                ((cellNodes[currentValue].width -
                                        backSprite.width) / 2),
                        (short)
                                ((cellNodes[currentValue].height -
                                        backSprite.height) / 2));
            }
        }

        // Runs even when no route was drawn, so the panel always matches the state after a pick.
        refreshLevelInfo();
    }

    /**
     * Thickness in pixels of the connector bars drawn by drawConnector.
     */
    public final short getSpriteWidth() {
        return 4;
    }

    public final short getBorderSize() {
        return 2;
    }

    public final short getHighlightWidth() {
        return 2;
    }

    /**
     * All placement in this view uses 8-pixel cells, offset by originX and originY.
     */
    public final short getCellWidth() {
        return 8;
    }

    public final short getCellHeight() {
        return 8;
    }

    public final short getMargin() {
        return 0;
    }

    /**
     * A level counts as preset once markPreset has created its group; negative numbers are always
     * false.
     */
    public final boolean isPreset(int level) {
        if ((level < 0) || (this.cellNodes[level] == null))
            return false;
        return true;
    }

    /**
     * The group is added without position or size; addRegionBorder sets those.
     */
    public final void markPreset(int level) {
        this.cellNodes[level] = new Group();
        this.cellNodes[level].attach(this.boardSprite);
    }

    /**
     * Sizes a preset level's group to the inclusive cell rectangle and labels it, or leaves it
     * unlabelled if the stage reports it locked and it is not the current level.
     */
    public final void addRegionBorder(int level, int x1, int y1, int x2, int y2) {
        if (isPreset(level)) {
            this.cellNodes[level].setPosition(
                    (short) (((x1 * getCellWidth()) + originX)),
                    (short) (((y1 * getCellHeight()) + originY)));
            // Bounds are inclusive, so x1 = 2, x2 = 4 gives (4 - 2 + 1) * 8 = 24 pixels wide.
            this.cellNodes[level].setSize(
                    (short) ((((x2 - x1) + 1) * getCellWidth())),
                    (short) ((((y2 - y1) + 1) * getCellHeight())));

            StageController stage = ClueSession.instance().state.stage;
            boolean active = stage.isNodeLocked(level) &&
                    level != ClueSession.instance().state.stage.level.getCurrent().currentIndex;

            if (!active) {
                labelNodes[level] = new TextRunLayout();
                labelNodes[level].attach(cellNodes[level]);

                CString text;
                // The current level gets highlightFont and cached text 139; every other unlocked
                // level gets "?" in labelFont.
                if (level == ClueSession.instance().state.stage.level.getCurrent().currentIndex) {
                    labelNodes[level].setStyle(highlightFont);
                    text = MenuBuilder.textFromCache(139);

                    grid.resetRow(level);
                } else {
                    labelNodes[level].setStyle(labelFont);
                    text = ByteUtils.toByteBuffer("?");

                    // raise the weight of this level's links from 1 to 100
                    for (int j = 0; j < 12; j++) {
                        if (grid.linkMatrix[level][j] == 1) {
                            grid.linkMatrix[level][j] = 100;
                        }
                    }
                }

                // The width is measured with labelFont even when the label uses highlightFont, and
                // the text is centred on that width in the group.
                int textWidth = labelFont.measure(text);

                labelNodes[level].setText(text);

                labelNodes[level].setPosition(
                        (short) (((cellNodes[level].width
                                - textWidth) / 2)),
                        (short) ((cellNodes[level].height - labelFont.renderer.getMode()) / 2));

                labelNodes[level].setSize(
                        (short) textWidth, (short) labelFont.renderer.getMode());
            } else {
                grid.resetRow(level);
            }
        }
    }

    /**
     * Called once all regions are built, to invalidate every level group that exists.
     */
    public final void onBuildComplete() {
        for (int j = 0; j < 12; j++)
            if (isPreset(j))
                cellNodes[j].invalidate();
    }

    /**
     * Recolours every cell that belongs to a preset level for the level being painted. Cells that
     * match the painted level show the empty image when it is unlocked or highlightColors when
     * locked; other cells show the locked image when their own level is unlocked or default
     * colours when it is locked.
     */
    public final void onPaintStart(int paint) {
        for (int i = 0; i < this.grid.height; i++) {
            for (int j = 0; j < this.grid.width; j++) {
                if (isPreset(this.grid.valueAt(j, i))) {
                    // Row-major index into the per-cell arrays, the same layout onCellHover fills;
                    // cells it never reached hold null here.
                    int index = j + (this.grid.width * i);

                    if (matchesTileOrEdge(j, i, paint)) {
                        if (!ClueSession.instance().state.stage.isNodeLocked(paint)) {
                            cellSprites[index].setImage(emptyImage);
                            cellSprites[index].setVisible(true);
                            extraSprites[index].setVisible(false);
                        } else {
                            cellSprites[index].setVisible(false);
                            extraSprites[index].setColor(highlightColors);
                            extraSprites[index].setVisible(true);
                        }
                    } else {
                        if (!ClueSession.instance().state.stage.isNodeLocked(this.grid.valueAt(j, i))) {
                            cellSprites[index].setImage(lockedImage);
                            cellSprites[index].setVisible(true);
                            extraSprites[index].setVisible(false);
                        } else {
                            cellSprites[index].setVisible(false);
                            extraSprites[index].setColor(ShortParams.defaults());
                            extraSprites[index].setVisible(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a black bar 2 * getBorderSize() (4) thick along one cell edge; 1 is bottom, 3 right, 0
     * top, 2 left, and other values draw nothing.
     */
    public final void onEdgeDrawn(int x, int y, int value) {
        switch (value) {
            case 1: { // bottom
                // The bar straddles the edge and overhangs each corner by the border size: for the
                // bottom edge it starts at y * 8 + 6 and is 12 by 4, so it covers y * 8 + 6 to y *
                // 8 + 10 around the boundary at y * 8 + 8.
                addHighlight(
                        boardSprite,
                        (short) (originX + (x * getCellWidth()) - (getBorderSize())),
                        (short) (originY + (y * getCellHeight()) + (getCellHeight() - (getBorderSize()))),
                        (short) (getCellWidth() + (getBorderSize() * 2)),
                        (short) (getBorderSize() * 2),
                        ShortParams.create(0, 0, 0));
                break;
            }
            case 3: { // right
                addHighlight(
                        boardSprite,
                        (short) (originX + (x * getCellWidth()) + (getCellWidth() - (getBorderSize()))),
                        (short) (originY + (y * getCellHeight()) - (getBorderSize())),
                        (short) (getBorderSize() * 2),
                        (short) (getCellHeight() + (getBorderSize() * 2)),
                        ShortParams.create(0, 0, 0));
                break;
            }
            case 0: { // top
                addHighlight(
                        boardSprite,
                        (short) (originX + (x * getCellWidth()) - (getBorderSize())),
                        (short) (originY + (y * getCellHeight()) - (getBorderSize())),
                        (short) (getCellWidth() + (getBorderSize() * 2)),
                        (short) (getBorderSize() * 2),
                        ShortParams.create(0, 0, 0));
                break;
            }
            case 2: { // left
                addHighlight(
                        boardSprite,
                        (short) (originX + (x * getCellWidth()) - (getBorderSize())),
                        (short) (originY + (y * getCellHeight()) - (getBorderSize())),
                        (short) (getBorderSize() * 2),
                        (short) (getCellHeight() + (getBorderSize() * 2)),
                        ShortParams.create(0, 0, 0));
                break;
            }
        }
    }

    /**
     * Invalidates only odd-indexed highlights, 1, 3, 5 and so on up to highlightCount.
     */
    public final void onPaintEnd(int paint) {
        for (int i = 1; i < highlightCount; i += 2) {
            highlights[i].invalidate();
        }
    }

    /**
     * Creates the two sprites of one cell: a colour block sized to the cell, and a FlaggedSprite
     * in the same place.
     */
    public final void onCellHover(int x, int y, int value) {
        int index = x + (this.grid.width * y);
        extraSprites[index] = new ActorState();
        extraSprites[index].attach(boardSprite);
        extraSprites[index].setPosition(
                (short) (x * getCellWidth() + originX),
                (short) (y * getCellHeight() + originY));
        extraSprites[index].setSize(getCellWidth(), getCellHeight());

        // A closed cell gets default colours and a visible tiled copy of the locked image; an open
        // cell takes the colour of tileSprites[value].
        if (!this.grid.isOpen(x, y)) {
            extraSprites[index].setColor(ShortParams.defaults());
            cellSprites[index] = new FlaggedSprite();
            cellSprites[index].attach(boardSprite);
            cellSprites[index].setPosition(
                    (short) ((x * getCellWidth()) + originX),
                    (short) ((y * getCellHeight()) + originY));
            cellSprites[index].setSize(
                    getCellWidth(), getCellHeight());
            cellSprites[index].setTiled(true);
            cellSprites[index].setImage(lockedImage);
        } else {
            extraSprites[index].setColor(tileSprites[value].rgb);
            // An open cell gets its sprite too, hidden: onPaintStart shows it with the empty or the
            // locked image while its place is not known yet.
            cellSprites[index] = new FlaggedSprite();
            cellSprites[index].attach(boardSprite);
            cellSprites[index].setPosition((short) ((x * getCellWidth()) + originX), (short) ((y * getCellHeight()) + originY));
            cellSprites[index].setSize(getCellWidth(), getCellHeight());
            cellSprites[index].setVisible(false);
        }
    }

    /**
     * Adds a one-pixel grey line along the top of an open cell when the cell above is also open
     * but does not match value, separating neighbouring regions.
     */
    public final void onCellFlagged(int x, int y, int value) {
        if ((y < this.grid.height) &&
                this.grid.isOpen(x, y) &&
                this.grid.isOpen(x, y - 1) && !matchesTileOrEdge(x, y - 1, value)) {
            this.borderSprites[this.borderCount] = new ActorState();
            this.borderSprites[this.borderCount]
                    .attach(this.boardSprite);

            this.borderSprites[this.borderCount]
                    .setPosition(
                            (short) ((x * getCellWidth()) + originX),
                            (short) ((y * getCellHeight()) + originY));
            // The width of getCellWidth() + getBorderSize() - 1 makes it 9 pixels, one past the
            // cell.
            this.borderSprites[this.borderCount]
                    .setSize(
                            (short) (getCellWidth() + getBorderSize() - 1),
                            (short) 1);
            this.borderSprites[this.borderCount].setColor(ShortParams.create(0x40, 0x40, 0x40));

            this.borderCount++;
        }
    }

    /**
     * Adds a one-pixel grey line on the shared edge with the right neighbour when both cells are
     * open and the neighbour does not match value; x + 1 is checked against the grid width first.
     */
    public final void onCellCleared(int x, int y, int value) {
        if ((y < this.grid.height) &&
                ((x + 1) < this.grid.width) &&
                this.grid.isOpen(x, y) &&
                this.grid.isOpen(x + 1, y) && !matchesTileOrEdge(x + 1, y, value)) {
            this.borderSprites[this.borderCount] = new ActorState();
            this.borderSprites[this.borderCount]
                    .attach(this.boardSprite);

            // The line sits at the left edge of the neighbour, starting getBorderSize() - 1 (1)
            // pixel below the row top and 9 pixels tall.
            this.borderSprites[this.borderCount]
                    .setPosition(
                            (short) (((x + 1) * getCellWidth()) + originX),
                            (short) (((y * getCellHeight()) +
                                    (getBorderSize() - 1)) + originY));
            this.borderSprites[this.borderCount]
                    .setSize((short) 1,
                            (short) ((getCellHeight() + 1)));
            this.borderSprites[this.borderCount].setColor(ShortParams.create(0x40, 0x40, 0x40));

            this.borderCount++;
        }
    }

    /**
     * Allocates the per-cell arrays at width * height, the per-level arrays at twelve and the four
     * arrow slots. It must run before load, which fills arrowSprites and reads resources, and
     * again after release, which nulls these arrays.
     */
    public final void prepare() {
        super.prepare();

        resources = ResourceCache.fetch(5439654);

        int numChilds = this.grid.width * this.grid.height;

        this.extraSprites = new ActorState[numChilds];
        for (int i = 0; i < this.extraSprites.length; i++) this.extraSprites[i] = null;

        this.cellSprites = new FlaggedSprite[numChilds];
        for (int i = 0; i < this.cellSprites.length; i++) this.cellSprites[i] = null;

        cellNodes = new Group[12];
        for (int i = 0; i < cellNodes.length; i++) cellNodes[i] = null;

        labelNodes = new TextRunLayout[12];
        for (int i = 0; i < labelNodes.length; i++) labelNodes[i] = null;

        this.lineNodes = new ActorState[numChilds];
        for (int i = 0; i < lineNodes.length; i++) lineNodes[i] = null;

        this.arrowSprites = new FlaggedSprite[4];
        for (int i = 0; i < arrowSprites.length; i++) arrowSprites[i] = null;
    }

    /**
     * Moves are refused while the timer is not registered, that is, before hideWidgets starts it
     * or after showWidgets or release stops it.
     */
    public final boolean tryMove(byte keycode, short[] state) {
        if (!timer.isRegistered()) return false;
        return super.tryMove(keycode, state);
    }

    /**
     * The scroll pane shows and hides together with the board layer.
     */
    public final void setLayerVisible(boolean val) {
        super.setLayerVisible(val);
        scrollPane.setVisible(val);
    }

    /**
     * Places the view at a fixed rectangle, puts containerSprite into the first child of host
     * widget 5, then lets FlowBoard attach before adding the scroll pane, cursor and status bar.
     * The widgets it uses come from load, so load must run first.
     */
    public final void attach(Group parent) {
        view.setPosition(
                (short) -60,
                (short) 137);
        view.setSize(
                (short) 480,
                (short) 308);

        Group c = (Group) ((Group) host.state.getValue(5)).firstChild;
        containerSprite.attach(c);
        containerSprite.setSize(c.width, c.height);

        super.attach(parent);

        scrollPane.attach(view);
        scrollPane.setVisible(false);

        // A fresh cursor is created on each attach; release detaches it and clears the field.
        cursorSprite = new FlaggedSprite();
        cursorSprite.attach(anchor);

        statusBar.setColor(ShortParams.create(0, 0, 0));

        // Starts with the confirm pointer stopped, rewound and its button hidden.
        setConfirmVisible(false);
    }

    /**
     * Stops both animations, then detaches and clears every sprite, label and group this view
     * created, so prepare, load and attach can run again.
     */
    public final void release() {
        LayoutUtils.stop(timer);
        LayoutUtils.stop(pointer);

        if (cursorSprite != null) {
            cursorSprite.attach(null);
            cursorSprite = null;
        }

        if (scrollPane != null) {
            scrollPane.attach(null);
            scrollPane = null;
        }

        if (backSprite != null) {
            backSprite.attach(null);
            backSprite = null;
        }

        // Per-cell sprites are cleared over the full grid; each array is checked inside the loop
        // because either may already be null.
        for (int i = 0; i < (grid.width * grid.height); i++) {
            if (extraSprites != null) {
                if (extraSprites[i] != null) {
                    extraSprites[i].attach(null);
                    extraSprites[i] = null;
                }
            }

            if (cellSprites != null) {
                if (cellSprites[i] != null) {
                    cellSprites[i].attach(null);
                    cellSprites[i].setImage((ImageSource) null);
                    cellSprites[i] = null;
                }
            }
        }

        if (lineNodes != null) {
            for (int i = 0; i < (grid.width * grid.height); i++) {
                if (lineNodes[i] != null) {
                    lineNodes[i].attach(null);
                    lineNodes[i] = null;
                }
                lineCount = 0;
            }
        }

        if (arrowSprites != null) {
            for (int i = 0; i < 4; i++) {
                if (arrowSprites[i] != null) {
                    arrowSprites[i].attach(null);
                    arrowSprites[i] = null;
                }
            }
            arrowSprites = null;
        }

        for (int i = 0; i < 12; i++) {
            if (labelNodes != null && labelNodes[i] != null) {
                labelNodes[i].attach(null);
                labelNodes[i] = null;
            }
            if (cellNodes != null && cellNodes[i] != null) {
                cellNodes[i].attach(null);
                cellNodes[i] = null;
            }
        }

        // The five item labels are host-owned, so they are not detached, only set back to style
        // 48.
        for (int i = 0; i < 5; i++) {
            TextRunLayout itemLabel = (TextRunLayout)
                    host.state.getValue(12 + i);
            itemLabel.setStyle((PanelFrame)
                    host.state.getValue(48));
        }

        extraSprites = null;
        cellSprites = null;
        lineNodes = null;
        labelNodes = null;
        cellNodes = null;

        if (containerSprite != null) {
            containerSprite.attach(null);
        }

        // The resource bundle fetched in prepare is released before FlowBoard's own release, which
        // runs last.
        ResourceCache.release(resources);

        super.release();
    }

    private ImageSource lockedImage;
    private ImageSource emptyImage;
    private short[] highlightColors;
    /**
     * Running between hideWidgets and showWidgets; while registered, onValue and tryMove hand
     * input to FlowBoard.
     */
    public GameState timer;
    /**
     * Drives the confirm pointer animation; setConfirmVisible starts it forward or rewinds and
     * stops it.
     */
    private GameState pointer;
    public Group scrollPane;    // id:17
    public TextRunLayout panel;     // id:18
    private TextRunLayout levelNameLabel;  // id:19
    private ActorState statusBar;
    private Group anchor;
    private Group boardNode;
    private FlaggedSprite confirmButton;
    private FlaggedSprite backSprite;
    private ButtonState resources;
    private PanelFrame labelFont;
    private PanelFrame highlightFont;

    /**
     * Next free slot in lineNodes; reset to 0 whenever the connectors are cleared.
     */
    private int lineCount;
    /**
     * Level the route walk in selectRegion settled on; -1 until a route is drawn.
     */
    private int selectedIndex;
    /**
     * Connector bars for the current route, one slot per grid cell.
     */
    private ActorState[] lineNodes = null;

    private TextRunLayout[] labelNodes;

    /**
     * One group per level, indexed by level number; null means the level is not preset.
     */
    private Group[] cellNodes;

    /**
     * Arrow sprites indexed by direction: 0 left, 1 up, 2 right, 3 down.
     */
    private FlaggedSprite[] arrowSprites;
    private FlaggedSprite cursorSprite;
    /**
     * Image sprite per grid cell in row-major order, filled by onCellHover and switched by
     * onPaintStart.
     */
    private FlaggedSprite[] cellSprites;
}

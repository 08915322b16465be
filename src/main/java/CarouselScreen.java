/**
 * Runs a horizontally scrolling strip of items with an animated selection frame, arrow buttons, a
 * header label and an optional detail panel. The calls must come in order: prepare fetches the
 * resources, load reads sprites and groups from them by slot index, attach builds the scene nodes,
 * onValue runs each tick, and release takes everything apart. The state field drives the
 * behaviour: setState handles entering and leaving each state, and onValue and layout choose what
 * to show from it. Scrolling uses two values, a target scrollX and a displayed scrollPos, and
 * updateDynamic moves scrollPos toward scrollX at a fixed rate. In state 3, onValue animates the
 * selection rectangle and lays out the masks and preview panel pieces around it.
 */
public final class CarouselScreen extends BaseScene {

    private void setFrameVisible(boolean v) {
        frame.setVisible(v);
    }

    /**
     * Fetched in prepare from a fixed id; load takes the four arrow sprites and two animations
     * from its slots 4, 5, 6, 7, 18 and 19.
     */
    private ButtonState spriteSheet;
    public ButtonState menuResources;
    public FlaggedSprite headerLabel;

    /**
     * Filled in load from host slots 8 onward, one per itemCount, and indexed by selIndex.
     */
    private Group[] items = null;

    /**
     * Header x range, worked out in load as percentages of the track width; layout moves the
     * header between them as the strip scrolls.
     */
    private short minX, maxX;

    private FlaggedSprite track;
    private GameState backButton;
    private GameState forwardButton;
    private ActorState pathAnim;
    private TransferTask detailPanel;

    public SettingsPanel previewPanel;
    private CursorOverlay frame;
    /**
     * Wraps through 0..999 and drives the pulse thickness around the selection.
     */
    private int blinkTimer;

    public int itemCount;

    /**
     * Acts only in state 3, when the preview side panels are laid out around the selection.
     */
    public final void setHighlight(boolean flag) {
        if (state == 3) {
            previewPanel.mainPanel.setHighlight(flag);
            previewPanel.infoPanel.setHighlight(flag);
        }
    }

    /**
     * Requires prepare to have run first, since host and frame are set there. Host slots 1 to 3
     * hold the view, track and path animation, 4 and 5 hold percentages, 7 holds the item count
     * and 8 onward hold the items; layout reads slot 6 as a colour.
     */
    public final void load() {
        super.load();
        view = (Group) host.state.getValue(1);

        track = (FlaggedSprite) host.state.getValue(2);
        pathAnim = (ActorState) host.state.getValue(3);
        // The percentage is multiplied before dividing: a value of 75 with a track width of 640
        // gives 75*640/100 = 480.
        maxX = (short) (host.state.getInt(4) * track.width / 100);
        minX = (short) (host.state.getInt(5) * track.width / 100);
        frame.load();
        int i;
        itemCount = host.state.getInt(7);
        items = new Group[itemCount];

        for (i = 0; i < itemCount; i++) {
            items[i] = (Group) host.state.getValue(i + 8);
        }

        // The detail listener comes from the detail resource fetched in prepare, which exists only
        // when hasDetail is true.
        if (hasDetail()) {
            detailPanel.listener = (FlaggedSprite) detailPanel.handle.state.getValue(0);
        }

        // menuResources is fetched only for pages with detail, so the header exists only on those
        // pages.
        if (menuResources != null) {
            initHeader();
        }

        if (spriteSheet != null) {
            leftButton = (FlaggedSprite) spriteSheet.state.getValue(4);
            rightButton = (FlaggedSprite) spriteSheet.state.getValue(6);
            leftActiveIcon = (FlaggedSprite) spriteSheet.state.getValue(18);
            rightActiveIcon = (FlaggedSprite) spriteSheet.state.getValue(19);
            forwardButton = (GameState) spriteSheet.state.getValue(5);
            backButton = (GameState) spriteSheet.state.getValue(7);
        }

        previewPanel.load();
    }

    /**
     * Selects the behaviour of setState, onValue and layout; states 4, 5, 8 and 9 show the frame,
     * and states 6 and 7 show the path animation.
     */
    public int state;
    private StateNode context;

    public int variant;
    public int pageId;

    /**
     * variant picks the host resource in prepare, and pageId decides whether the detail panel and
     * header are built.
     */
    public CarouselScreen(StateNode parent, int variant, int id) {
        super(parent);
        this.variant = variant;
        this.pageId = id;

        state = 0;

        context = parent;

        // -1 matches no index, so the first state-3 tick treats the selection as new and starts
        // its animation.
        prevIndex = -1;
        scrollDir = 0;
    }

    private FlaggedSprite leftButton;
    private FlaggedSprite rightButton;
    private FlaggedSprite rightActiveIcon;
    private FlaggedSprite leftActiveIcon;
    private int scrollDir;
    /**
     * Target scroll offset; scrollPos below is the displayed offset, which moves toward it over
     * time.
     */
    public short scrollX;
    public int selIndex;
    /**
     * Time left over after whole scroll steps, carried into the next updateDynamic.
     */
    private int moveRemainder;
    public short scrollPos;
    private ActorState transition;

    /**
     * The start* fields hold the selection rectangle when its animation began; selWidth and the
     * cur* fields hold the current interpolated rectangle.
     */
    private short startWidth;
    private short startHeight;
    private short startAnimX;
    private short startAnimY;
    private short curHeight;
    private short curX;
    private short curY;
    private short selWidth;
    private int prevIndex;
    /**
     * Runs from 0 to 500; at 500 the rectangle matches the item and the preview gets focus.
     */
    private int animProgress;

    /**
     * Undoes the old state's effects only when the state changes, but always applies the new
     * state's entry actions, so calling it with the current state re-runs them.
     */
    public final void setState(int newState) {
        if (state != newState) {
            switch (state) {
                case 0:
                    view.setVisible(true);
                    // Re-link the transition as the first child of its parent
                    Group parent = transition.parent;
                    // If the parent has just one child, the transition is already first and
                    // relinking is skipped.
                    if (parent.lastChild != parent.firstChild) {
                        parent.removeChild(transition);
                        transition.nextSibling = parent.firstChild;
                        parent.firstChild = transition;
                    }
                    transition.invalidate();
                    break;
                case 1:
                    updateButtons(false);
                    break;
                case 3:
                case 4:
                case 8:
                case 9:
                    setFrameVisible(false);
                    break;
                case 5:
                    detailPanel.close();
                    setFrameVisible(false);
                    break;
                default:
                    break;
            }
        }

        switch (newState) {
            case 0:
                view.setVisible(false);
                transition.invalidate();
                break;
            // State 1 shows the arrows, then falls through to set preview mode 0 as state 2 does.
            case 1:
                updateButtons(true);
                // falls through
            case 2:
                previewPanel.setMode(0);
                break;
            case 3:
                // Mode 1 makes onValue lay the preview panels around the selection; it then falls
                // through so the frame is shown too.
                previewPanel.setMode(1);
                // falls through
            case 4:
            case 5:
            case 8:
            case 9:
                setFrameVisible(true);
                break;
            default:
                break;
        }
        state = newState;
    }

    /**
     * Only state 3 animates the selection; any state other than 0 advances scrolling, and the
     * arrows update every tick.
     */
    public final void onValue(int clock, int time) {
        super.onValue(clock, time);

        if (state == 3) {
            // Targets a scroll that centres the item in a 360-wide span. For example, an item at x
            // 500 with width 100 gives 500 - (360 - 100)/2 = 370, clamped to 0..track.width -
            // view.width.
            scrollX = (short) LayoutUtils.clamp(items[selIndex].x - (36 * 10 - items[selIndex].width) / 2, 0,
                    track.width - view.width);

            // Runs again when the item's rectangle has moved or the selection has changed, so the
            // frame follows items that move.
            if ((selWidth != items[selIndex].width ||
                    curHeight != items[selIndex].height ||
                    curX != items[selIndex].x ||
                    curY != items[selIndex].y)
                    || prevIndex != selIndex) {
                if (prevIndex != selIndex) {
                    prevIndex = selIndex;
                    animProgress = 0;
                    previewPanel.setFocused(false);
                    // With nothing drawn yet (zero size), the animation starts from a zero-size
                    // point at the item's centre, so the frame grows outward. Otherwise it starts
                    // from wherever the frame is now. This tick only resets; interpolation begins
                    // on the next one.
                    if (selWidth == 0 && curHeight == 0) {
                        startWidth = 0;
                        startHeight = 0;
                        startAnimX = (short) (items[selIndex].x + (items[selIndex].width - startWidth) / 2);
                        startAnimY = (short) (items[selIndex].y + (items[selIndex].height - startHeight) / 2);
                    } else {
                        startAnimX = curX;
                        startAnimY = curY;
                        startWidth = selWidth;
                        startHeight = curHeight;
                    }
                } else {
                    // Progress stops at 500, and the preview is focused only once it gets there.
                    if (animProgress + time < 500) {
                        animProgress += time;
                        previewPanel.setFocused(false);
                    } else {
                        animProgress = 500;
                        previewPanel.setFocused(true);
                    }
                    // Linear interpolation: a start width of 0, a target of 120 and progress 250
                    // give (120 - 0)*250/500 + 0 = 60.
                    selWidth = (short) ((items[selIndex].width - startWidth) * animProgress / 500 + startWidth);
                    curHeight = (short) ((items[selIndex].height - startHeight) * animProgress / 500 + startHeight);
                    curX = (short) ((items[selIndex].x - startAnimX) * animProgress / 500 + startAnimX);
                    curY = (short) ((items[selIndex].y - startAnimY) * animProgress / 500 + startAnimY);
                }
            }

            // 0 allows both sides, 2 means the first item is selected and 1 means the last. With a
            // single item both tests fail and the later one leaves 1.
            int arrows = 0;
            if (!canMove(1)) {
                arrows = 2;
            }
            if (!canMove(0)) {
                arrows = 1;
            }

            // Reads the pending flag of the selected entry in the current level; the session must
            // be a ClueSession or the cast throws.
            boolean indicator = ((ClueSession) clue.appState.session).state.stage.level.getCurrent()
                    .findById(getSelectedId()).pending;

            // A pending entry holds the timer at 0. The thickness |3 - t*7/1000| runs 3 at t=0, 0
            // at t=500 and 3 again at t=999, so it pulses and stays at 3 while pending.
            blinkTimer = (blinkTimer + time) % 1000;
            if (indicator) {
                blinkTimer = 0;
            }
            int blinkAlpha = MathUtil.abs(3 - blinkTimer * 7 / 1000);

            // True only when interpolation has exactly reached the item's rectangle.
            previewPanel.focused = items[selIndex].x == curX &&
                    items[selIndex].y == curY &&
                    items[selIndex].width == selWidth &&
                    items[selIndex].height == curHeight;

            // Converts the selection to view coordinates by subtracting scrollPos and adding
            // track.y, then grows it by blinkAlpha + 7 on each side; with blinkAlpha 3 the frame
            // is 20 wider and 20 taller.
            short frameX = (short) (curX - scrollPos - blinkAlpha - 7);
            short frameY = (short) (curY + track.y - blinkAlpha - 7);
            short frameW = (short) (selWidth + 2 * (blinkAlpha + 7));
            short frameH = (short) (curHeight + 2 * (blinkAlpha + 7));

            // Lay the four masks out around the selection rectangle
            if (frame.cursors != null) {
                // Top and bottom masks span the full width, and left and right strips fill the
                // rows between them, leaving the frame rectangle uncovered.
                if (frame.visible && frame.active) {
                    frame.cursors[0].setVisible(true);
                    frame.cursors[0].setPosition((short) 0, (short) 0);
                    frame.cursors[0].setSize(frame.view.width, frameY);
                    frame.sprites[0].setSize(frame.view.width, frameY);

                    frame.cursors[1].setVisible(true);
                    frame.cursors[1].setPosition((short) 0, frameY);
                    frame.cursors[1].setSize(frameX, frameH);
                    // Moves the sprite up by one row when frameY is odd, so its content starts on
                    // an even coordinate and its height grows to match. Java's remainder keeps the
                    // sign, so a negative odd value gives +1.
                    short leftOffsetY = (short) -(frameY % 2);
                    frame.sprites[1].setPosition((short) 0, leftOffsetY);
                    frame.sprites[1].setSize(frameX, (short) (frameH - leftOffsetY));

                    frame.cursors[2].setVisible(true);
                    frame.cursors[2].setPosition((short) 0, (short) (frameY + frameH));
                    frame.cursors[2].setSize(frame.view.width, (short) (frame.view.height - frameY - frameH));
                    short bottomOffsetY = (short) -((frameY + frameH) % 2);
                    frame.sprites[2].setPosition((short) 0, bottomOffsetY);
                    frame.sprites[2].setSize(frame.view.width,
                            (short) (frame.view.height - frameY - frameH - bottomOffsetY));

                    frame.cursors[3].setVisible(true);
                    frame.cursors[3].setPosition((short) (frameX + frameW), frameY);
                    frame.cursors[3].setSize((short) (frame.view.width - frameX - frameW), frameH);
                    short rightOffsetX = (short) -((frameX + frameW) % 2);
                    short rightOffsetY = (short) -(frameY % 2);
                    frame.sprites[3].setPosition(rightOffsetX, rightOffsetY);
                    frame.sprites[3].setSize((short) (frame.view.width - frameX - frameW - rightOffsetX),
                            (short) (frameH - rightOffsetY));
                } else {
                    // An invisible or inactive frame hides all four masks.
                    for (int i = 0; i < 4; i++) {
                        frame.cursors[i].setVisible(false);
                    }
                }
            }

            // The box is the selection grown by the pulse only, without the 7-unit margin the
            // masks use.
            short boxX = (short) (curX - scrollPos - blinkAlpha);
            short boxY = (short) (curY + track.y - blinkAlpha);
            short boxW = (short) (selWidth + blinkAlpha * 2);
            short boxH = (short) (curHeight + blinkAlpha * 2);

            if (previewPanel.mode == 1) {
                short arrowY = boxY;
                Group screen = previewPanel.view.parent;
                // Keeps the side panels from being placed above the top of the panel's parent
                // group.
                if (screen.y + boxY < 0) {
                    arrowY = (short) (-screen.y + previewPanel.view.y);
                }
                // The main panel sits left of the box, overlapping it by 3; the info panel starts
                // at the box's right edge. The arrows case then hides the panel on the side that
                // cannot move.
                previewPanel.mainPanel.setPosition((short) (boxX - previewPanel.mainPanel.width + 3), arrowY);
                previewPanel.infoPanel.setPosition((short) (boxX + boxW), arrowY);
                if (previewPanel.visible) {
                    switch (arrows) {
                        case 0:
                            previewPanel.mainPanel.setVisible(true);
                            previewPanel.infoPanel.setVisible(true);
                            break;
                        case 1:
                            previewPanel.mainPanel.setVisible(true);
                            previewPanel.infoPanel.setVisible(false);
                            break;
                        case 2:
                            previewPanel.mainPanel.setVisible(false);
                            previewPanel.infoPanel.setVisible(true);
                            break;
                        default:
                            break;
                    }
                }

                // The eight pieces form a border: 0, 1 and 2 across the top, 3 and 4 down the
                // sides, 5, 6 and 7 across the bottom. Middle pieces stretch to fill, so a box
                // width of 120 with 10-wide corners gives a top middle of 100.
                for (int i = 0; i < 8; i++) {
                    previewPanel.buttons[i].invalidate();
                }
                previewPanel.buttons[0].setPosition(boxX, boxY);
                previewPanel.buttons[1].setPosition((short) (boxX + previewPanel.buttons[0].width), boxY);
                previewPanel.buttons[1].setSize(
                        (short) (boxW - previewPanel.buttons[0].width - previewPanel.buttons[2].width),
                        previewPanel.buttons[1].height);
                previewPanel.buttons[2].setPosition(
                        (short) (boxX + previewPanel.buttons[0].width + previewPanel.buttons[1].width), boxY);
                previewPanel.buttons[3].setPosition(boxX, (short) (boxY + previewPanel.buttons[0].height));
                previewPanel.buttons[3].setSize(previewPanel.buttons[3].width,
                        (short) (boxH - previewPanel.buttons[0].height - previewPanel.buttons[7].height));
                previewPanel.buttons[4].setPosition((short) (boxX + boxW - previewPanel.buttons[4].width),
                        (short) (boxY + previewPanel.buttons[2].height));
                previewPanel.buttons[4].setSize(previewPanel.buttons[4].width,
                        (short) (boxH - previewPanel.buttons[2].height - previewPanel.buttons[7].height));
                previewPanel.buttons[5].setPosition(boxX,
                        (short) (boxY + previewPanel.buttons[0].height + previewPanel.buttons[3].height));
                previewPanel.buttons[6].setPosition((short) (boxX + previewPanel.buttons[5].width),
                        (short) (boxY + previewPanel.buttons[0].height + previewPanel.buttons[3].height));
                previewPanel.buttons[6].setSize(
                        (short) (boxW - previewPanel.buttons[5].width - previewPanel.buttons[7].width),
                        previewPanel.buttons[6].height);
                previewPanel.buttons[7].setPosition(
                        (short) (boxX + previewPanel.buttons[5].width + previewPanel.buttons[6].width),
                        (short) (boxY + previewPanel.buttons[0].height + previewPanel.buttons[3].height));

                previewPanel.boundary.invalidate();
                // Once a pending entry clears enabledFlag it stays false, because the flag is
                // ANDed with its own previous value.
                previewPanel.enabledFlag = !indicator && previewPanel.enabledFlag;
                previewPanel.boundary.setVisible(previewPanel.enabledFlag);
                // Places the badge 19 plus the main panel height above the box bottom, but no
                // higher than one main panel height below the box top. For example, boxY 50, boxH
                // 100 and height 20 give 111, with a floor of 70; x is kept from going below 0.
                short badgeY = (short) (boxY + boxH - (previewPanel.mainPanel.height + 19));
                if (badgeY < (short) (boxY + previewPanel.mainPanel.height)) {
                    badgeY = (short) (boxY + previewPanel.mainPanel.height);
                }
                short badgeX = (short) (boxX - 16);
                if (badgeX < 0) {
                    badgeX = 0;
                }
                previewPanel.boundary.setPosition(badgeX, badgeY);

                // Reattached to the badge's parent every tick. It shows only when the frame has
                // settled on a pending entry and the cursor animation time is 0, and it is centred
                // in the box.
                previewPanel.backButton.attach(previewPanel.boundary.parent);
                previewPanel.backButton.invalidate();
                previewPanel.backButton.setVisible(previewPanel.focused && indicator
                        && previewPanel.cursor.time == 0);
                previewPanel.backButton.setPosition((short) (boxX + (boxW - previewPanel.backButton.width) / 2),
                        (short) (boxY + (boxH - previewPanel.backButton.height) / 2));
            }
            previewPanel.view.invalidate();

            // Stops the cursor animation once its time reaches 500.
            if (previewPanel.cursor.time >= 500) {
                LayoutUtils.stop(previewPanel.cursor);
            }
        }

        if (state != 0) {
            updateDynamic(time);
        }

        updateButtons(state == 1);
    }

    /**
     * Has effect only when the track is wider than the view. Types 0, 1 and 2 set a direction that
     * updateDynamic uses only in state 1; 4 and 5 jump the target to the start or end; other types
     * are ignored.
     */
    public final void applyScroll(int type) {
        if (track.width > view.width) {
            switch (type) {
                case 0:
                    scrollDir = 0;
                    return;

                case 1:
                    scrollDir = -1;
                    return;

                case 2:
                    scrollDir = 1;
                    return;

                case 4:
                    scrollX = 0;
                    return;

                case 5:
                    scrollX = (short) (track.width - view.width);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * True once the displayed position has caught up with the target.
     */
    public final boolean isAtTarget() {
        if (scrollX == scrollPos) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * State 6 flips the label and states 6 and 7 use resource slot 2 instead of 1.
     * updateDynamic(0), which counts as one time unit, places the label at once.
     */
    public final void initHeader() {
        headerLabel = (FlaggedSprite) menuResources.state.getValue(0);

        boolean carousel = (state == 6 || state == 7 ? true : false);
        boolean texture = (state == 6 ? true : false);

        if (headerLabel.flipX != texture) {
            headerLabel.flipX = texture;
            headerLabel.invalidate();
        }

        DataBlock ctrl = (DataBlock) menuResources.state.getValue((carousel ? 2 : 1));
        headerLabel.image.render(ctrl);
        headerLabel.attach(view);

        updateDynamic(0);
    }

    /**
     * Page 6 never changes the header's visibility here.
     */
    public final void setHeaderEnabled(boolean flag) {
        if (pageId != 6) {
            headerLabel.setVisible(flag);
        }
    }

    /**
     * Converts the selected item's depth to an id by subtracting 1.
     */
    public final int getSelectedId() {
        return items[selIndex].depth - 1;
    }

    /**
     * Clamps only the displayed offset; the target is unchanged, so later ticks move it back
     * toward scrollX.
     */
    public final void setScrollPos(short pos) {
        scrollPos = (short) LayoutUtils.clamp(pos, 0, (short) (track.width - view.width));
    }

    /**
     * An inactive frame hides its four masks at once; layout shows them again once it is active.
     */
    public final void setFrameActive(boolean active) {
        frame.active = active;
        if (!frame.active) {
            for (int i = 0; i < 4; i++) {
                frame.cursors[i].setVisible(false);
            }
        }
    }

    /**
     * Shifts the target without clamping and lays out at once; the displayed offset follows on
     * later ticks.
     */
    public final void addScroll(int i) {
        scrollX += i;
        layout();
    }

    /**
     * Each 6 units of accumulated time moves the strip by one unit.
     */
    private static final int SCROLL_SPEED = 6;

    /**
     * Non-positive time counts as 1, so every call makes progress. For example, a remainder of 4
     * plus time 16 gives 20, which is a step of 3 with 2 carried over.
     */
    private void updateDynamic(int time) {
        if (time <= 0) {
            time = 1;
        }
        moveRemainder += time;
        int delta = moveRemainder / SCROLL_SPEED;
        moveRemainder %= SCROLL_SPEED;

        // Only state 1 drives the target from the arrow direction, clamped to the scroll range.
        if (state == 1) {
            scrollX = (short) LayoutUtils.clamp(scrollX + delta * scrollDir, 0, maxScroll());
        }
        // Steps toward the target by the same amount and stops at it rather than overshooting.
        if (scrollPos != scrollX) {
            int d = (scrollX < scrollPos ? -1 : 1);
            scrollPos += d * delta;
            if ((d > 0 && scrollPos > scrollX) ||
                    (d < 0 && scrollPos < scrollX)) {
                scrollPos = scrollX;
            }
        }
        scrollPos = (short) LayoutUtils.clamp(scrollPos, 0, maxScroll());
        layout();
    }

    private void layout() {
        // The track moves left by the scroll offset, so items scroll under the fixed view.
        track.setPosition((short) -scrollPos, track.y);
        boolean carousel = (state == 6 || state == 7);
        pathAnim.setVisible(carousel);
        if (headerLabel != null) {
            if (state == 1 || state == 2) {
                // Moves the header from maxX at offset 0 to minX at full scroll. With minX 100,
                // maxX 500, range 400 and offset 100: 100 + 400*300/400 - 100 = 300, minus half
                // the label width. A zero range uses the midpoint and avoids dividing by zero.
                headerLabel.setPosition((short) ((maxScroll() == 0 ? (minX + maxX) / 2 - scrollPos - headerLabel.width / 2
                        : minX + (maxX - minX) * (maxScroll() - scrollPos) / maxScroll() - scrollPos - headerLabel.width / 2)), (short) (view.height - headerLabel.height));
            } else if (state == 6) {
                headerLabel.setPosition((short) (this.getBarLength() - headerLabel.width), (short) (view.height - headerLabel.height));
            } else if (state == 7) {
                headerLabel.setPosition((short) (360 - this.getBarLength()), (short) (view.height - headerLabel.height));
            }
            headerLabel.setVisible(state == 1 || carousel || state == 2);
            if (carousel) {
                // Carousel states colour the path animation from host slot 6.
                pathAnim.setColor((short[]) host.state.getValue(6));
            }
        }
        boolean menuMode = (state == 9 || state == 5 || state == 4 || state == 8);
        if (menuMode) {
            frame.refresh();
        }

        if (hasDetail()) {
            positionDetail();

            // The detail panel shows only in states 5 and 8 and is closed in every other state.
            if (state == 5 || state == 8) {
                detailPanel.channel.setVisible(true);
                detailPanel.channel.invalidate();
            } else {
                detailPanel.close();
            }
        }

        view.invalidate();
    }

    /**
     * Negative when the track is narrower than the view.
     */
    private int maxScroll() {
        return (short) (track.width - view.width);
    }

    /**
     * Direction 0 moves toward higher indices and direction 1 toward lower.
     */
    private boolean canMove(int dir) {
        switch (dir) {
            case 0:
                if (selIndex < itemCount - 1) {
                    return true;
                }
                break;
            case 1:
                if (selIndex > 0) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Updates whichever of the normal and active icons is currently shown. Left shows when
     * scrolled away from 0, right when not at the end, both judged by the displayed offset.
     */
    private void updateButtons(boolean enabled) {
        boolean leftEnabled = (enabled && scrollPos != 0);
        if (!leftActiveIcon.visible) {
            leftButton.invalidate();
            leftButton.setVisible(leftEnabled);
        } else {
            leftActiveIcon.invalidate();
            leftActiveIcon.setVisible(leftEnabled);
        }

        boolean rightEnabled = (enabled && scrollPos != (short) (track.width - view.width));
        if (!rightActiveIcon.visible) {
            rightButton.invalidate();
            rightButton.setVisible(rightEnabled);
            return;
        }
        rightActiveIcon.invalidate();
        rightActiveIcon.setVisible(rightEnabled);
    }

    private short getBarLength() {
        return (short) menuResources.state.getInt(4);
    }

    /**
     * Anchors the panel 99 from the view's right edge and 15 above the bottom, offset by track.y.
     */
    private void positionDetail() {
        Group p = detailPanel.channel;
        p.setPosition((short) (view.width - 99),
                (short) (track.y + view.height - 15 - p.height));
    }

    /**
     * Variants 0 to 7 each map to a host resource id, and any other value keeps 181. Detail
     * resources are fetched only for pages with detail. The preview panel and frame are created
     * here, so this must run before load.
     */
    public final void prepare() {
        super.prepare();

        int id = 181;
        switch (variant) {
            case 0:
                id = 1081377;
                break;
            case 1:
                id = 1146915;
                break;
            case 2:
                id = 1212453;
                break;
            case 3:
                id = 1277991;
                break;
            case 4:
                id = 1343529;
                break;
            case 5:
                id = 1409067;
                break;
            case 6:
                id = 1474605;
                break;
            case 7:
                id = 1540143;
                break;
            default:
                break;
        }

        host = ResourceCache.fetch(id);
        if (hasDetail()) {
            menuResources = ResourceCache.fetch(MenuBuilder.idFor(pageId, 1));
            detailPanel = new TransferTask(pageId);
            detailPanel.handle = ResourceCache.fetch(MenuBuilder.idFor(detailPanel.channelId, 0));
            detailPanel.channel = new Group();
        }
        spriteSheet = ResourceCache.fetch(0x80010);

        previewPanel = new SettingsPanel(context);
        previewPanel.prepare();

        frame = new CursorOverlay(context);
        frame.prepare();
    }

    /**
     * True for any pageId below 6 except -1.
     */
    private boolean hasDetail() {
        if (pageId < 6 && pageId != -1) {
            return true;
        }
        return false;
    }

    /**
     * When the preview panel accepts the point it notifies the owner and reports no hit. Otherwise
     * moving over either arrow stops scrolling, restores both normal icons and reports a hit.
     */
    public final boolean tryMove(byte action, short[] rect) {
        boolean hit = false;

        if (previewPanel.validate(rect)) {
            owner.isInputActive(0x10);
        } else if (MenuBuilder.containsPoint(leftButton, rect) || MenuBuilder.containsPoint(rightButton, rect)) {
            applyScroll(0);
            leftButton.setVisible(true);
            rightButton.setVisible(true);
            leftActiveIcon.setVisible(false);
            rightActiveIcon.setVisible(false);
            hit = true;
        }
        return hit;
    }

    /**
     * Pressing an arrow starts scrolling that way and swaps in its active icon.
     */
    public final boolean tryAct(byte action, short[] rect) {
        boolean hit = false;

        if (MenuBuilder.containsPoint(leftButton, rect)) {
            applyScroll(1);
            if (leftButton.visible) {
                leftButton.setVisible(false);
                leftActiveIcon.setVisible(true);
            }
            hit = true;
        } else if (MenuBuilder.containsPoint(rightButton, rect)) {
            applyScroll(2);
            if (rightButton.visible) {
                rightButton.setVisible(false);
                rightActiveIcon.setVisible(true);
            }
            hit = true;
        }
        return hit;
    }

    /**
     * Requires load, since it uses the track, view and arrow sprites.
     */
    public final void attach(Group gr) {
        super.attach(gr);

        transition = new ActorState();

        transition.setPosition((short) 0, view.y);
        transition.setSize((short) (36 * 10), view.height);
        transition.attach(gr);
        transition.setVisible(true);
        // Starting with the target at the end and the displayed offset at 0 makes the strip glide
        // to its end on later ticks.
        scrollX = (short) (track.width - view.width);
        scrollPos = 0;
        if (headerLabel != null) {
            short headerX = (short) (maxX + headerLabel.width / 2);
            if (track.width <= view.width) {
                headerX = (short) ((maxX + minX) / 2 + headerLabel.width / 2);
            }
            headerLabel.setPosition(headerX, (short) (view.height - headerLabel.height));
        }

        if (hasDetail()) {
            TransferTask dp = detailPanel;
            Group p = view;
            // The channel takes the listener's bounds and holds it, so moving the channel in
            // positionDetail moves the listener.
            dp.channel.setSize(dp.listener.width, dp.listener.height);
            dp.channel.setPosition(dp.listener.x, dp.listener.y);
            dp.listener.attach(dp.channel);
            dp.channel.attach(p);
            dp.channel.setVisible(false);
            positionDetail();
        }

        register();

        leftButton.attach(view);
        // Puts the icon's top at track.height - height + 29; a 40-high icon sits at track.height -
        // 11.
        leftButton.setPosition((short) 5, (short) (track.height -
                ((leftButton.height - 30) + 1)));

        rightButton.attach(view);
        rightButton.setPosition((short) (view.width - rightButton.width - 5), (short) (track.height -
                ((rightButton.height - 30) + 1)));

        leftActiveIcon.attach(view);
        leftActiveIcon.setVisible(false);
        leftActiveIcon.setPosition((short) 5, (short) (track.height -
                ((leftActiveIcon.height - 30) + 1)));

        rightActiveIcon.attach(view);
        rightActiveIcon.setVisible(false);
        rightActiveIcon.setPosition((short) (view.width - rightActiveIcon.width - 5), (short) (track.height -
                ((rightActiveIcon.height - 30) + 1)));

        LayoutUtils.playForward(backButton);
        LayoutUtils.playForward(forwardButton);

        previewPanel.attach(view);
        frame.setupSprites(view, 1);
    }

    /**
     * Detaches nodes before releasing the resources they came from; host and the sprite sheet are
     * released last, after super.release.
     */
    public final void release() {
        LayoutUtils.stop(backButton);
        LayoutUtils.stop(forwardButton);

        if (transition != null) {
            transition.attach((Group) null);
            transition = null;
        }

        if (leftButton != null) {
            leftButton.attach((Group) null);
            leftButton = null;
        }

        if (rightButton != null) {
            rightButton.attach((Group) null);
            rightButton = null;
        }

        if (leftActiveIcon != null) {
            leftActiveIcon.attach((Group) null);
            leftActiveIcon = null;
        }

        if (rightActiveIcon != null) {
            rightActiveIcon.attach((Group) null);
            rightActiveIcon = null;
        }

        if (detailPanel != null) {
            TransferTask dp = detailPanel;
            if (dp.listener != null) {
                dp.listener.attach((Group) null);
                dp.listener = null;
            }
            if (dp.channel != null) {
                dp.channel.attach((Group) null);
                dp.channel = null;
            }
            ResourceCache.release(dp.handle);
            detailPanel = null;
        }

        unregister();

        frame.release();
        frame = null;

        previewPanel.release();
        previewPanel = null;

        if (headerLabel != null) {
            headerLabel.attach((Group) null);
            headerLabel = null;
        }

        if (menuResources != null) {
            ResourceCache.release(menuResources);
        }

        items = null;
        super.release();

        ResourceCache.release(spriteSheet);
        ResourceCache.release(host);
    }

    /**
     * Ready only when the host resource, preview panel and frame all report ready.
     */
    public final boolean hasView() {
        if (host.isReady()
                && previewPanel.hasView()
                && frame.hasView()) {
            return true;
        }
        return false;
    }
}

/**
 * Drives a two-sided picker whose phase chooses what shows: phase 0 shows a result strip at the
 * bottom of the view, and phases 1 and 2 open the piece sprite with the left or right list active.
 * prepare fetches three resource sets, hasView reports when all are ready, and load reads widgets
 * out of them. buildLayout must run before setPhase or reset, which read the result frame.
 * Entering or leaving phase 0 starts a 200-step transition: a frame copy slides between strip and
 * piece sprite while both slots glide sideways, and canAct stays false meanwhile.
 */
public final class Slot extends BaseScene {
    /**
     * Selected indices in the left and right lists; a 0 makes setPhase write a hint label into
     * that list's entry 0.
     */
    public int selectedA = 0;
    public int selectedB = 0;
    public boolean active;
    private boolean animating;
    private int animStep;
    /**
     * 0 shows the result strip; 1 and 2 open the piece sprite with the left or right side active.
     */
    public int phase = 0;

    public Group panel;

    private Group shadowPanel;
    private Group sourceSprite;
    private FlaggedSprite leftSlot;
    private FlaggedSprite rightSlot;
    private ElementGroup leftList;
    private ElementGroup rightList;
    private Group pieceSprite;
    public TextRunLayout hintView;
    private TextRunLayout confirmView;
    private TextRunLayout resultView;
    private TextRunLayout arrowView;
    private ActorState frameA;
    private ActorState pieceFrame;
    private ActorState arrowFrame;
    private ActorState resultFrame;
    private ButtonState resources;
    private ButtonState textResources;
    private PanelFrame board;
    private FlaggedSprite leftPile;
    private FlaggedSprite rightPile;

    /**
     * Start and end rectangles of the animated frame copy, in the coordinates of the view's
     * parent; onValue interpolates between them.
     */
    private short sourceX;
    private short sourceY;
    private short sourceWidth;
    private short sourceHeight;
    private short targetX;
    private short targetY;
    private short targetWidth;
    private short targetHeight;
    /**
     * Slot x positions at the start and end of a transition; y is not stored because onValue
     * recomputes it with the same formula positionSlot uses.
     */
    private short slotLeftStart;
    private short slotLeftEnd;
    private short slotRightStart;
    private short slotRightEnd;

    public Slot(StateNode aNode) { super(aNode); }

    public final void prepare() {
        super.prepare();
        // hasView reports when all three resources fetched here are ready, and load then reads
        // widgets out of them.
        host = ResourceCache.fetch(5439654);
        resources = ResourceCache.fetch(2883672);
        textResources = ResourceCache.fetch(557073);
        view = new Group();
        leftSlot = new FlaggedSprite();
        rightSlot = new FlaggedSprite();
    }

    public final boolean hasView() {
        return super.host.isReady() && resources.isReady() && textResources.isReady();
    }

    public final void load() {
        super.load();

        // board comes from the host resource, the two piles from textResources, and every other
        // widget from resources.
        this.board = (PanelFrame) this.host.state.getValue(2);
        this.pieceSprite = (Group) this.resources.state.getValue(3);
        this.pieceFrame = (ActorState) this.resources.state.getValue(4);
        this.frameA = (ActorState) this.resources.state.getValue(5);
        this.sourceSprite = (Group) this.resources.state.getValue(6);
        this.shadowPanel = (Group) this.resources.state.getValue(7);
        this.leftList = (ElementGroup) this.resources.state.getValue(8);
        this.rightList = (ElementGroup) this.resources.state.getValue(9);
        this.confirmView = (TextRunLayout) this.resources.state.getValue(10);
        this.leftPile = (FlaggedSprite) this.textResources.state.getValue(2);
        this.rightPile = (FlaggedSprite) this.textResources.state.getValue(3);
        this.panel = (Group) this.resources.state.getValue(24);
        this.hintView = (TextRunLayout) this.resources.state.getValue(25);
    }

    public final void showSlot(int slotIndex, ImageSource image) {
        // Slot index 2 selects the right sprite and any other value the left; a null image hides
        // the sprite without detaching it or clearing its old image.
        FlaggedSprite target = leftSlot;
        if (slotIndex == 2) target = rightSlot;
        if (image != null) {
            target.setImage(image);
            target.attach(view);
            target.setVisible(true);
            positionSlot(slotIndex, target);
        } else {
            target.setVisible(false);
        }
    }

    /**
     * Builds the result widgets only once; later calls are ignored even if the text differs. The
     * text is centred in a strip inset 100 on each side, e.g. view.width 800 and textWidth 200 give x
     * = 100 + (600 - 200) / 2 = 300.
     */
    public final void buildLayout(CString result) {
        if (resultView == null) {
            int textWidth = this.board.measure(result);

            this.resultFrame = new ActorState();
            this.resultFrame.attach(view);
            this.resultFrame.setColor(ShortParams.create(0, 0, 0));
            this.resultFrame.setPosition((short) 100, (short) (view.height - (board.renderer.getMode() + 4)));
            this.resultFrame.setSize((short) (view.width - 200), (short) board.renderer.getMode());
            this.resultView = new TextRunLayout();
            this.resultView.setStyle(this.board);
            this.resultView.setText(result);
            this.resultView.attach(view);
            this.resultView.setPosition((short) (100 + (view.width - 200 - textWidth) / 2), (short) (view.height - (board.renderer.getMode() + 4)));
            this.resultView.setSize(view.width, (short) board.renderer.getMode());
            // The arrow copies repeat the result frame and text but hang on the view's parent, so
            // their coordinates add view.x and view.y; they stay hidden until finishLayout shows
            // them.
            this.arrowFrame = new ActorState();
            this.arrowFrame.attach(this.view.parent);
            this.arrowFrame.setVisible(false);
            this.arrowFrame.setColor(ShortParams.create(0, 0, 0));
            this.arrowFrame.setPosition((short) (this.view.x + this.resultFrame.x), (short) (this.view.y + this.resultFrame.y));
            this.arrowFrame.setSize(this.resultFrame.width, this.resultFrame.height);
            this.arrowView = new TextRunLayout();
            this.arrowView.setStyle(this.board);
            this.arrowView.setText(result);
            this.arrowView.attach(this.view.parent);
            this.arrowView.setVisible(false);
            this.arrowView.setPosition((short) (this.view.x + this.resultView.x), (short) (this.view.y + this.resultView.y));
            this.arrowView.setSize(this.resultView.width, this.resultView.getLineHeight());
        }
    }

    public final void setPhase(int aPhase) {
        int oldPhase = this.phase;
        this.phase = aPhase;
        
        // Entering phase 0 animates from the piece sprite, trimmed by one row at the top (y + 1,
        // height - 1), to the result frame in parent coordinates; the arrow frame is first set to
        // the previous source rectangle and onValue then moves it.
        if (this.phase == 0) {
            this.targetX = (short) (this.view.x + this.resultFrame.x);
            this.targetY = (short) (this.view.y + this.resultFrame.y);
            this.targetWidth = this.resultFrame.width;
            this.targetHeight = this.resultFrame.height;
            this.arrowFrame.setPosition(this.sourceX, this.sourceY);
            this.arrowFrame.setSize(this.sourceWidth, this.sourceHeight);
            this.sourceX = this.pieceSprite.x;
            this.sourceY = (short) (this.pieceSprite.y + 1);
            this.sourceWidth = this.pieceSprite.width;
            this.sourceHeight = (short) (this.pieceSprite.height - 1);
            // Phase 0 end points put each slot at the centre of its half of the view, pushed 50
            // inward. For view.width 800 and slot width 100 this gives left (400 - 100) / 2 + 50 = 200
            // and right (1200 - 100) / 2 - 50 = 500.
            this.slotLeftEnd = (short) ((this.view.width / 2 - this.leftSlot.width) / 2 + 50);
            this.slotRightEnd = (short) ((3 * this.view.width / 2 - this.rightSlot.width) / 2 - 50);
            finishLayout();
        } else {
            this.pieceSprite.attach(this.view.parent);
            // The piece sprite is centred horizontally in the view and placed one pixel above the
            // result frame's top, in parent coordinates.
            this.pieceSprite.setPosition((short) (this.view.x + (this.view.width - this.pieceSprite.width) / 2), (short) (this.view.y + this.resultFrame.y - 1));
            
            this.leftList.select(this.selectedA, false);
            // Entry 0 gets a hint label from resources: in phase 1 the left list uses value 21 and
            // the right 22, in phase 2 the left uses 20 and the right 23.
            if (this.selectedA == 0) {
                attachHint(this.leftList, this.selectedA, true, this.phase == 1 ? 1 : 0);
            }
            
            this.rightList.select(this.selectedB, false);
            if (this.selectedB == 0) {
                attachHint(this.rightList, this.selectedB, false, this.phase == 1 ? 0 : 1);
            }
            
            // A transition starts only when leaving phase 0; switching between phases 1 and 2 just
            // repositions. The slot end points flank the piece sprite: for view.width 800, piece
            // width 200 and slot width 100, left is (800 - 100 - 100) / 2 = 300 and right (800 +
            // 100 - 100) / 2 = 400.
            if (oldPhase == 0) {
                this.arrowFrame.setPosition((short) (this.view.x + this.resultFrame.x), (short) (this.view.y + this.resultFrame.y));
                this.arrowFrame.setSize(this.resultFrame.width, this.resultFrame.height);
                this.sourceX = this.arrowFrame.x;
                this.sourceY = this.arrowFrame.y;
                this.sourceWidth = this.arrowFrame.width;
                this.sourceHeight = this.arrowFrame.height;
                this.targetX = this.pieceSprite.x;
                this.targetY = (short) (this.pieceSprite.y + 1);
                this.targetWidth = this.pieceSprite.width;
                this.targetHeight = (short) (this.pieceSprite.height - 1);
                this.slotLeftEnd = (short) ((this.view.width - this.pieceSprite.width / 2 - this.leftSlot.width) / 2);
                this.slotRightEnd = (short) ((this.view.width + this.pieceSprite.width / 2 - this.rightSlot.width) / 2);
                finishLayout();
            }
        }
        
        // finishLayout has just set animating if a transition started, so slots are placed
        // directly only when none runs; otherwise onValue moves them.
        if (canAct()) {
            positionSlot(2, this.rightSlot);
            positionSlot(1, this.leftSlot);
        }
        refreshTargets();
    }
    
    private void refreshTargets() {
        if (this.phase != 0) {
            this.pieceSprite.invalidate();
            setPiecesVisible(this.phase == 2);
            this.sourceSprite.setVisible(this.phase == 1);
            this.pieceFrame.setVisible(this.phase == 1);
            // confirmView gets a new CString built from the result text, and the result strip is
            // hidden while a side is open.
            CString text = new CString(this.resultView.getText());
            this.confirmView.setText(text);
            this.resultView.setVisible(false);
            this.resultFrame.setVisible(false);
            
            // Piles are moved onto the piece sprite only if neither is tiled vertically; the highlight and
            // layout below apply only when both already sit on it.
            if (!this.leftPile.tiledY && !this.rightPile.tiledY) {
                this.leftPile.attach(this.pieceSprite);
                this.rightPile.attach(this.pieceSprite);
            }
            
            if (this.leftPile.parent == this.pieceSprite && this.rightPile.parent == this.pieceSprite) {
                updateHighlight(true);
                // Each pile is centred horizontally in the piece sprite and vertically on the
                // source sprite's band.
                this.leftPile.setPosition((short) ((this.pieceSprite.width - this.leftPile.width) / 2), (short)(this.sourceSprite.y + (this.sourceSprite.height - this.leftPile.height) / 2));
                this.rightPile.setPosition((short) ((this.pieceSprite.width - this.rightPile.width) / 2), (short)(this.sourceSprite.y + (this.sourceSprite.height - this.rightPile.height) / 2));
            }
        }
    }

    /**
     * Moves the active list's selection one step, downward by default and upward when reverse is
     * set, wrapping between 0 and the last index (6 in phase 1, 9 in phase 2). Index i is kept if
     * the stage reports slot i - 1 (hasSlot on the left, isOpenAt on the right) or if i is 0;
     * otherwise it steps again. Example: phase 1, selection 0, not reversed wraps to 6; if
     * hasSlot(5) is false it tries 5.
     */
    public final void advanceSelection(boolean reverse) {
        if (this.phase != 0) {
            int edgeIndex = 0;
            int dir = -1;
            int wrapIndex = this.phase == 2 ? 9 : 6;
            
            if (reverse) {
                edgeIndex = this.phase == 2 ? 9 : 6;
                dir = 1;
                wrapIndex = 0;
            }
            
            if (this.phase == 1) {
                if (this.leftList.selectedIndex != edgeIndex) {
                    this.leftList.select(this.leftList.selectedIndex + dir, false);
                } else {
                    this.leftList.select(wrapIndex, false);
                }
                this.selectedA = this.leftList.selectedIndex;
                boolean accepted = ClueSession.instance().state.stage.hasSlot(this.selectedA - 1) || this.selectedA - 1 == -1;
                if (!accepted) {
                    advanceSelection(reverse);
                }
            } else if (this.phase == 2) {
                if (this.rightList.selectedIndex != edgeIndex) {
                    this.rightList.select(this.rightList.selectedIndex + dir, false);
                } else {
                    this.rightList.select(wrapIndex, false);
                }
                this.selectedB = this.rightList.selectedIndex;
                boolean accepted = ClueSession.instance().state.stage.isOpenAt(this.selectedB - 1) || this.selectedB - 1 == -1;
                if (!accepted) {
                    advanceSelection(reverse);
                }
            }
        }
    }

    public final boolean canAct() {
        return !this.animating;
    }

    private void updateHighlight(boolean flag) {
        // Acts only when both piles sit on the piece sprite: true shows the right pile in phase 1
        // and the left pile in phase 2, false hides both.
        if (this.leftPile.parent == this.pieceSprite && this.rightPile.parent == this.pieceSprite) {
            this.rightPile.setVisible(flag && this.phase == 1);
            this.leftPile.setVisible(flag && this.phase == 2);
        }
    }

    private void setPiecesVisible(boolean visible) {
        this.shadowPanel.setVisible(visible);
        this.frameA.setVisible(visible);
    }

    /**
     * Slot 2 is the right side. In phase 0 each slot is centred in its half with a 50 offset
     * outward from the middle; otherwise both sit either side of the piece sprite. y is the larger
     * of view.height - 120 and 25 above the bottom edge of the image.
     */
    private void positionSlot(int slotIndex, FlaggedSprite image) {
        int side = 1;
        int multiplier = 1;
        if (slotIndex == 2) {
            side = -1;
            multiplier = 3;
        }
        
        // Example: view.height 600 and image height 80 give max(480, 495) = 495.
        int yPos = MathUtil.max(this.view.height - 120, -25 + this.view.height - image.height);
        if (this.phase == 0) {
            image.setPosition((short) ((multiplier * this.view.width / 2 - image.width) / 2 + side * 100 / 2), (short) yPos);
        } else {
            image.setPosition((short) ((this.view.width - side * this.pieceSprite.width / 2 - image.width) / 2), (short) yPos);
        }
    }

    /**
     * Start points are taken from the slots' current positions, so positionSlot must have run
     * before. animating blocks canAct until onValue reaches 200.
     */
    private void finishLayout() {
        this.slotLeftStart = this.leftSlot.x;
        this.slotRightStart = this.rightSlot.x;
        this.animating = true;
        this.pieceSprite.setVisible(false);
        this.arrowFrame.setVisible(true);
        this.arrowView.setVisible(true);
        this.arrowFrame.invalidate();
        this.arrowView.invalidate();
        this.animStep = 0;
        // register pairs with the unregister in onValue and in release.
        register();
    }

    // Advances the transition; animStep runs from 0 to 200.
    public final void onValue(int i, int delta) {
        // Clamps at 200 and runs the end-of-transition work once, then clears animating and stops
        // the timer.
        if (this.animStep + delta < 200) {
            this.animStep += delta;
        } else {
            this.animStep = 200;
            // Ending phase 0 detaches the piece sprite and reveals the result strip; ending a
            // phase 1 or 2 transition shows the piece sprite. Both hide the arrow copies.
            if (this.phase == 0) {
                this.pieceSprite.attach(null);
                this.resultView.setVisible(true);
                this.resultFrame.setVisible(true);
                updateHighlight(false);
                this.resultFrame.invalidate();
                this.resultView.invalidate();
                this.arrowFrame.setVisible(false);
                this.arrowView.setVisible(false);
            } else {
                this.pieceSprite.setVisible(true);
                this.arrowFrame.setVisible(false);
                this.arrowView.setVisible(false);
            }
            this.animating = false;
            unregister();
        }

        // Positions interpolate linearly, multiplying before dividing by 200: start 100, end 300
        // and animStep 50 give 100 - (100 - 300) * 50 / 200 = 150.
        this.leftSlot.setPosition((short) (this.slotLeftStart - (this.slotLeftStart - this.slotLeftEnd) * this.animStep / 200), (short) MathUtil.max(this.view.height - 120, -25 + this.view.height - this.leftSlot.height));
        this.rightSlot.setPosition((short) (this.slotRightStart - (this.slotRightStart - this.slotRightEnd) * this.animStep / 200), (short) MathUtil.max(this.view.height - 120, -25 + this.view.height - this.rightSlot.height));
        this.arrowFrame.setPosition((short) (this.sourceX - (this.sourceX - this.targetX) * this.animStep / 200), (short) (this.sourceY - (this.sourceY - this.targetY) * this.animStep / 200));
        this.arrowFrame.setSize((short) (this.sourceWidth - (this.sourceWidth - this.targetWidth) * this.animStep / 200), (short) (this.sourceHeight - (this.sourceHeight - this.targetHeight) * this.animStep / 200));
        // The text copy keeps its x and moves only vertically, bottom-aligned with the
        // interpolated frame.
        this.arrowView.setPosition(this.arrowView.x, (short) (this.sourceY - (this.sourceY - this.targetY) * this.animStep / 200 + this.arrowFrame.height - this.arrowView.height));
    }

    private void attachHint(ElementGroup slotList, int index, boolean isLeft, int slotRole) {
        // Sets the text of the first child of the entry at index: resources value slotRole + 20 on
        // the left side, slotRole + 22 on the right.
        TextRunLayout text = (TextRunLayout) slotList.getWidget(index).childAt(0);
        CString label = (CString) this.resources.state.getValue(slotRole + 22);
        if (isLeft) {
            label = (CString) this.resources.state.getValue(slotRole + 20);
        }
        text.setText(label);
    }

    /**
     * A hit opens a side only when that side's pile or slot is tiled vertically; the left side is checked
     * first.
     */
    public final boolean tryMove(byte action, short[] touch) {
        if ((MenuBuilder.containsPoint(this.leftList, touch) && this.leftPile.tiledY) || (this.leftSlot.tiledY && MenuBuilder.containsPoint(this.leftSlot, touch)) || (this.leftPile.tiledY && MenuBuilder.containsPoint(this.leftPile, touch))) {
            // Phase 1 opens the left side and phase 2 the right; calling setPhase while already in
            // that phase repositions without a transition.
            setPhase(1);
            return true;
        } else if ((MenuBuilder.containsPoint(this.rightList, touch) && this.rightPile.tiledY) || (this.rightSlot.tiledY && MenuBuilder.containsPoint(this.rightSlot, touch)) || (this.rightPile.tiledY && MenuBuilder.containsPoint(this.rightPile, touch))) {
            setPhase(2);
            return true;
        }
        return false;
    }

    public final void reset() {
        // Needs load and buildLayout to have run, since it invalidates the result widgets and
        // panel before refreshing phase-dependent visibility.
        this.view.invalidate();
        this.resultFrame.invalidate();
        this.resultView.invalidate();
        this.panel.invalidate();
        refreshTargets();
    }

    public final void attach(Group container) {
        super.attach(container);
        this.view.clipChildren = true;

        // In phase 0 the piece sprite is not added to the container.
        if (this.phase != 0) {
            this.pieceSprite.attach(container);
        }

        this.active = true;
        this.leftList.select(this.selectedA, false);
        this.rightList.select(this.selectedB, false);
        // Unlike refreshTargets, this moves both piles onto the piece sprite without checking
        // tiledY, then updateHighlight(false) hides them.
        this.leftPile.attach(this.pieceSprite);
        this.rightPile.attach(this.pieceSprite);
        updateHighlight(false);

        this.panel.attach(container);

        // The source sprite and shadow panel are hidden directly and frameA through
        // setPiecesVisible; they stay hidden until refreshTargets sets them for phase 1 or 2.
        this.sourceSprite.visible = false;
        this.shadowPanel.visible = false;
        setPiecesVisible(false);
    }

    public final void release() {
        // Unregisters before nulling the widgets onValue uses; each null check lets release run
        // when load or buildLayout never filled that field.
        unregister();
        if (this.arrowFrame != null) {
            this.arrowFrame.attach(null);
            this.arrowFrame = null;
        }
        if (this.arrowView != null) {
            this.arrowView.attach(null);
            this.arrowView = null;
        }
        if (this.pieceSprite != null) {
            this.pieceSprite.attach(null);
            this.pieceSprite = null;
        }
        if (this.leftSlot != null) {
            this.leftSlot.attach(null);
            this.leftSlot.setImage(null);
            this.leftSlot = null;
        }
        if (this.rightSlot != null) {
            this.rightSlot.attach(null);
            this.rightSlot.setImage(null);
            this.rightSlot = null;
        }
        if (this.resultView != null) {
            this.resultView.attach(null);
            this.resultView = null;
        }
        if (this.hintView != null) {
            this.hintView = null;
        }
        if (this.panel != null) {
            this.panel.attach(null);
            this.panel = null;
        }
        super.release();
        // The three resources fetched in prepare are returned after the base release.
        ResourceCache.release(this.host);
        ResourceCache.release(this.resources);
        ResourceCache.release(this.textResources);
    }
}

/**
 * Runs a case screen built from six owned panels (action pad, fading minimap, choice panel,
 * cursor, level map view and carousel) plus one swappable CaseMode that does most of the per-mode
 * work. The lifecycle order matters: loadTable creates and prepares the panels, and bindContext
 * fetches the tile group and timer from host state and loads the panels. linkTargets then attaches
 * the panels to the root group and picks the mode from the stage, while release tears everything
 * down and keeps the carousel scroll for the next entry. Input callbacks try the board view, then
 * the mode, then the overlay, then the base screen.
 */
public final class CaseScreen extends GameScreen {

    /**
     * Tile group from host state slot 3; linkTargets unflips it, phase 3 flips it, and release
     * unflips it again.
     */
    private Group tileMap;

    /**
     * Timer from host state slot 4; isEnabled waits on its time in phase 3, and onUpdate plays it
     * forward.
     */
    private GameState timer;

    private ChoicePanel choicePanel;

    private Cursor cursor;

    /**
     * False until the first linkTargets finishes; tells linkTargets whether savedScroll holds a
     * scroll to restore.
     */
    private boolean started;

    /**
     * Active mode; it is null before the first linkTargets and after release, so most handlers
     * assume the screen is linked.
     */
    private CaseMode mode;

    /**
     * Carousel scroll kept across release, since the carousel object itself is discarded there.
     */
    private short savedScroll;

    private LevelMapView mapView;

    private FadeTask minimap;

    private CarouselScreen carousel;

    private ActionPad actionPad;

    public CaseScreen() {
        super(35, 3047517);
        addFlags(4);
    }

    /**
     * Keys 18, 19 and 20 switch to phase 1 and open the overlay in mode 0, 1 or 2, and key -14
     * switches to phase 3. These side effects happen before the key is offered to the handlers
     * below, whatever they return.
     */
    public final boolean isInputActive(int key) {
        switch (key) {
            case 18:
            case 19:
            case 20:
                int overlayMode = 4;
                if (key == 18) {
                    overlayMode = 0;
                } else if (key == 19) {
                    overlayMode = 1;
                } else if (key == 20) {
                    overlayMode = 2;
                }
                super.phase = 1;
                carousel.setState(1);
                mode.onInit();
                overlay.setMode(overlayMode);
                break;

            case -14:
                super.phase = 3;
                break;
        }

        // Short-circuit chain: the choice panel gets the key first, then the mode, then the base
        // screen, and the first true stops the rest.
        return (choicePanel.fireSelectedSlot(key)) ||
                (mode.handleCommand(key)) || super.isInputActive(key);
    }

    /**
     * Creates and prepares every panel. It must run before bindContext and linkTargets, which call
     * load and attach on these objects, and before isTableLoaded, which dereferences them.
     */
    public final void loadTable() {
        super.loadTable();
        this.actionPad = new ActionPad(this);
        this.actionPad.prepare();

        this.minimap = new FadeTask(this);
        this.minimap.prepare();

        this.choicePanel = new ChoicePanel(this);
        this.choicePanel.prepare();

        this.cursor = new Cursor(this);
        this.cursor.prepare();

        // The map view starts on the level's selected entry, and the carousel gets the current
        // entry's index and limit.
        ClueSession gameScreen = (ClueSession) clue.appState.session;
        StageController stage = gameScreen.state.stage;

        mapView = new LevelMapView(this, stage.level.selected);
        mapView.prepare();

        EntryTable map = stage.level.getCurrent();
        int cur = map.currentIndex;
        int lim = map.limit;
        carousel = new CarouselScreen(this, cur, lim);
        carousel.prepare();
    }

    /**
     * Needs loadTable first; the two host state values fetched here are cast without checks.
     */
    public final void bindContext() {
        super.bindContext();
        this.tileMap = (Group) host.state.getValue(3);
        this.timer = (GameState) host.state.getValue(4);

        this.mapView.load();
        this.carousel.load();
        this.actionPad.load();
        this.minimap.load();
        this.cursor.load();
        this.choicePanel.load();

    }

    public final void onPause() {
        ClueSession session = (ClueSession) clue.appState.session;

        // Requested kinds 30, 31 and 37 map to overlay modes 0, 1 and 2; any other kind leaves the pause
        // unhandled.
        boolean toKind30 = session.getRequestedKind() == 30;
        boolean toKind31 = session.getRequestedKind() == 31;
        boolean toKind37 = session.getRequestedKind() == 37;

        if (toKind30 || toKind31 || toKind37) {
            super.onPause();
            // Phase 2 is set only here, and onUpdate does nothing while in this phase.
            this.phase = 2;

            int overlayMode = 3;
            if (toKind30) {
                overlayMode = 0;
            } else if (toKind31) {
                overlayMode = 1;
            } else if (toKind37) {
                overlayMode = 2;
            }

            overlay.setMode(overlayMode);
            ((BaseScene) overlay).view.invalidate();
            overlay.reset();
        }
    }

    public final boolean isReady() {
        return super.isReady();
    }

    /**
     * Lets the mode advance after the base reset, so a mode must already be set.
     */
    public final void resetState() {
        super.resetState();
        mode.advance();
    }

    /**
     * Phase 1 runs the base update and starts the overlay. Phase 3 flips the tile group, plays the
     * timer and refreshes the status bar without the base update. Other phases do nothing.
     */
    public final void onUpdate() {
        if (super.phase == 1) {
            super.onUpdate();
            ((BaseScene) overlay).view.invalidate();
            overlay.start();
            return;
        }
        if (super.phase == 3) {
            tileMap.invalidate();
            tileMap.setFlipped(true);
            LayoutUtils.playForward(this.timer);
            statusBar.refresh();
        }
    }

    public final boolean isEnabled() {
        boolean ready = false;

        // Only phase 3 waits for the timer: with time 600 the screen stays disabled, and with 800
        // it passes this gate. The mode must also be complete and the base screen enabled.
        ready = this.phase == 3 ? this.timer.time > 750 : true;

        return ready && mode.isComplete() && super.isEnabled();
    }

    /**
     * Each tick sends command 6 to the mode when one exists, and it serializes the session clock
     * even before a mode is set.
     */
    public final void onTick() {
        if (mode != null) {
            mode.handleCommand(6);
        }

        ClueSession session = (ClueSession) clue.appState.session;
        StateController clock = session.state.clockState;
        clock.serialize();
    }

    public final void onTick2() {
    }

    /**
     * Needs a mode to be set, as it calls restore on it directly.
     */
    public final void onFinish2() {
        mode.restore();
    }

    /**
     * While the mode accepts input, a key press goes to the board view (only if visible), then the
     * mode, then the overlay. The base screen gets whatever is left, including every key when the
     * mode takes no input.
     */
    public final boolean handlesKey(int input) {
        boolean handled = false;
        if (mode.hasInput()) {
            handled = boardView.visible && boardView.handleEvent(input);
            if (!handled) {
                handled = mode.handleKeyPress(input);
            }
            if (!handled) {
                handled = overlay.handleEvent(input);
            }
        }
        if (!handled) {
            handled = super.handlesKey(input);
        }
        return handled;
    }

    public final boolean handlesRequest(int input) {
        boolean handled = false;
        // A visible cursor also opens this chain. In that case the board view's answer is ignored,
        // so the release goes on to the mode or the overlay.
        if (mode.hasInput() || ((BaseScene) cursor).view.visible) {
            handled = boardView.visible && boardView.canFire(input) && !((BaseScene) cursor).view.visible;
            if (!handled) {
                handled = mode.handleKeyRelease(input);
            }
            if (!handled) {
                handled = overlay.handleKey(input);
            }
        }
        if (!handled) {
            handled = super.handlesRequest(input);
        }
        return handled;
    }

    /**
     * Same order as handlesKey, applied to held keys.
     */
    public final boolean handlesAlt(int input) {
        boolean handled = false;
        if (mode.hasInput()) {
            handled = boardView.visible && boardView.handleCommand(input);
            if (!handled) {
                handled = mode.handleKeyHold(input);
            }
            if (!handled) {
                handled = overlay.handleCommand(input);
            }
        }
        if (!handled) {
            handled = super.handlesAlt(input);
        }
        return handled;
    }

    /**
     * Pointer callbacks here and in processBuffers and copyBuffer give the base screen the first
     * try and pass to the mode only when it declines.
     */
    public final boolean onCommand(byte cmd, short[] params) {
        boolean handled = false;
        handled = super.onCommand(cmd, params);
        if (!handled) {
            handled = mode.handlePointerRelease(cmd, params);
        }
        return handled;
    }

    public final boolean processBuffers(byte cmd, short[] from, short[] to) {
        boolean handled = false;
        handled = super.processBuffers(cmd, from, to);
        if (!handled) {
            // Passes the inherited buffer along with both point arrays.
            handled = mode.handlePointerDrag(cmd, buffer, from, to);
        }
        return handled;
    }

    /**
     * Needs loadTable and bindContext first, because it uses the panels and the tile group. The
     * mode is chosen last, after all panels are attached, because each mode is built from those
     * panel references.
     */
    public final void linkTargets() {
        super.linkTargets();
        tileMap.setFlipped(false);

        carousel.attach(rootGroup);
        carousel.setState(1);

        ClueSession session = (ClueSession) clue.appState.session;

        boolean kind34 = session.getRequestedKind() == 34;

        boolean kind20 = session.getRequestedKind() == 20;

        boolean kind36 = session.getRequestedKind() == 36;

        // Restores the scroll saved by release on re-entry; on first entry, requested kinds 34, 20 and 36
        // keep the current scroll.
        if (started) {
            carousel.setScrollPos(savedScroll);
        } else if (kind34 || kind20 || kind36) {
            carousel.setScrollPos(carousel.scrollX);
        }
        actionPad.attach(rootGroup);

        minimap.attach(rootGroup);

        cursor.attach(rootGroup);
        choicePanel.attach(rootGroup);
        mapView.attach(rootGroup);

        statusBar.attach(rootGroup);
        overlay.layout(rootGroup, 4);

        boardView.attach(rootGroup);

        ClueSession screen = (ClueSession) clue.appState.session;
        StageController stage = screen.state.stage;
        setMode(stage.mode);
        // Set after setMode so that a later linkTargets restores savedScroll.
        started = true;
    }

    public final boolean copyBuffer(byte command, short[] output) {
        boolean handled = false;
        handled = super.copyBuffer(command, output);
        if (!handled) {
            handled = mode.handlePointerPress(command, output);
        }
        return handled;
    }

    /**
     * Leaves the current mode before building the new one, so two modes never coexist. Each case
     * passes in only the panels that mode takes.
     */
    public final void setMode(int modeId) {
        boolean wasNull = mode == null;
        if (mode != null) {
            mode.onLeave();
            mode = null;
        }
        // An id without a case leaves mode null and the onEnter call below throws.
        switch (modeId) {
            case 1:
                mode = new SetupScreen(this, boardView, carousel, statusBar, choicePanel, cursor, overlay);
                break;
            case 2:
                mode = new QuestionMode(this, boardView, carousel, statusBar, choicePanel, overlay, minimap);
                break;
            case 4:
                mode = new ExploreMode(this, boardView, carousel, statusBar, minimap, actionPad, overlay, cursor);
                break;
            case 5:
                mode = new ItemSceneMode(this, boardView, carousel, statusBar, overlay);
                break;
            case 9:
                mode = new SearchMode(this, boardView, carousel, statusBar, overlay);
                break;
            case 10:
                mode = new ClueScreen(this, boardView, carousel, statusBar, overlay);
                break;
            case 11:
                mode = new NavigatorScreen(this, boardView, carousel, statusBar, mapView, minimap, overlay);
                break;
        }
        mode.onEnter();
        // Pending commands are drained right after onEnter. advance runs only when this call
        // replaced an existing mode, not when the mode was null, as on every entry after release.
        drainCommands();
        if (!wasNull) {
            mode.advance();
        }
    }

    public final void onFinish() {
        super.onFinish();
    }

    /**
     * Code 0 disables the action pad entry at index value, and code 13 marks choice slot value
     * with 1. value must be a valid index into those arrays, and refreshOverlay undoes both.
     */
    public final void onEvent(int code, int value) {
        super.onEvent(code, value);
        if (code == 0) {
            actionPad.flags[value] = false;
        } else if (code == 13) {
            choicePanel.slotState[value] = 1;
        }
    }

    /**
     * Enables every action pad flag and clears the first three choice slots, undoing the marks
     * onEvent sets.
     */
    public final void refreshOverlay() {
        super.refreshOverlay();
        for (int i = 0; i < actionPad.flags.length; i++) {
            actionPad.flags[i] = true;
        }
        choicePanel.slotState[0] = 0;
        choicePanel.slotState[1] = 0;
        choicePanel.slotState[2] = 0;
    }

    /**
     * Action 2 also enables the mode's tab bar and calls its onDestroy. Every action sets the mode
     * state to 2, activates the carousel frame and invalidates both minimap views.
     */
    public final void onAction(int action) {
        CaseMode current = this.mode;
        if (action == 2) {
            current.tabBar.setEnabled(true);
            current.onDestroy();
        }
        current.state = 2;
        current.carousel.setFrameActive(true);
        minimap.fadeSource.invalidate();
        minimap.view.invalidate();
    }

    /**
     * Releases each panel and nulls it. Only mode is null-checked, so the other panels must have
     * been created by loadTable.
     */
    public final void release() {
        if (mode != null) {
            mode.onLeave();
            mode = null;
        }
        actionPad.release();
        actionPad = null;
        minimap.release();
        minimap = null;
        choicePanel.release();
        choicePanel = null;
        cursor.release();
        cursor = null;
        mapView.release();
        mapView = null;
        // Scroll is saved before the carousel is released, for linkTargets on re-entry.
        savedScroll = carousel.scrollPos;
        carousel.release();
        carousel = null;
        ClueSession session = (ClueSession) clue.appState.session;
        SoundEffects menu = session.state.sounds;
        SoundManager sound = SoundManager.getInstance();
        sound.refresh();
        menu.reset();

        // The tile group is unflipped only if bindContext set it, and both host-state references
        // are then dropped.
        LayoutUtils.stop(this.timer);
        if (this.tileMap != null) {
            this.tileMap.setFlipped(false);
        }
        this.tileMap = null;
        this.timer = null;
        super.release();
        // The session is read again after super.release, and its clock gets event 9 as the last
        // step.
        session = (ClueSession) clue.appState.session;
        StateController clock = session.state.clockState;
        clock.dispatch(9);
    }

    public final boolean isTableLoaded() {
        return super.isTableLoaded() && actionPad.hasView() && minimap.hasView() && choicePanel.hasView() && cursor.hasView() && mapView.hasView() && carousel.hasView();
    }
}

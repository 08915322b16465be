/**
 * Base game screen holding a board view, a status bar and an overlay.
 */
public abstract class GameScreen extends StateNode {
    /**
     * Cleared first in release, so drainCommands and flushAudio do nothing from then on.
     */
    private Binding player;
    public GameLayout boardView;
    public FlingScreen statusBar;
    public TimedToggleScreen overlay;
    // CaseScreen's own step, apart from the presenter's state: 1 a tab asked for, 2 leaving for a
    // tab, 3 the pause menu asked for.
    public short phase;

    /**
     * Hook that performAction calls last, after the overlay has been disabled; it does nothing by
     * default.
     */
    public void onPrepare2() {
    }

    /**
     * Handles a key code: -60 resets the board when it is visible,
     * 39 resets it and counts as handled, 100 re-dispatches the
     * current turn. Everything else goes to
     * {@link StateNode#isInputActive(int)}.
     *
     * @param keyCode platform key code
     * @return true if the key was handled
     */
    public boolean isInputActive(int keyCode) {
        boolean handled = false;
        // -60 resets only when the board is visible and does not count as handled, so the base is
        // still asked. 100 recurses with fireCode() and returns what that call decides.
        if (keyCode == -60) {
            if (boardView.visible)
                resetAndRestart();
        } else if (keyCode == 39) {
            resetAndRestart();
            handled = true;
        } else if (keyCode == 100)
            handled = isInputActive(fireCode());
        // The base is only consulted when nothing here handled the key.
        if (!handled && !super.isInputActive(keyCode))
            return false;
        return true;
    }

    /**
     * Creates the overlay, the status bar and the board view.
     */
    public void loadTable() {
        // The overlay, status bar and board are built in that order, then event 25 goes to the
        // stage.
        super.loadTable();
        overlay = new TimedToggleScreen(this);
        overlay.prepare();
        // Only a stage with a listener gets a Binding to the status bar, and drainCommands and flushAudio do nothing while the Binding
        // is null.
        ClueSession session =
                (ClueSession) clue.appState.session;
        if (session.state.stage != null) {
            if (session.state.stage.hasListener()) {
                statusBar = new FlingScreen(this);
                player = new Binding(this,
                        statusBar);
            } else {
                statusBar = new FlingScreen(this);
            }
        } else {
            statusBar = new FlingScreen(this);
        }
        statusBar.prepare();
        boardView = new GameLayout(this);
        boardView.prepare();
        session = (ClueSession) clue.appState.session;
        if (session.state.stage != null) {
            // Stages in mode 6 get no 25 or 26 events. Event 25 is sent from loadTable and
            // onPrepare, and 26 from onFinish and release.
            if (session.state.stage.mode != 6) {
                session.state.stage.applyEvent(25, 0, 0);
            }
        }
    }

    /**
     * Processes the buffered commands of the stage's listener.
     */
    public final void drainCommands() {
        if (player != null) {
            // Every overlay item is selected first; event 10 commands below then clear single
            // items.
            player.owner.refreshOverlay();
            ClueSession session =
                    (ClueSession) clue.appState.session;
            AbstractDecoder dec = session.state.stage.listener;
            // -124 ends the command list; when the index already rests on it, reading restarts
            // from startIndex.
            if (dec.opAt(dec.currentIndex) == -124)
                dec.currentIndex = dec.startIndex;
            // The index is advanced before each read. -125 takes two operands for onEvent, -126
            // takes one text id, and other codes take none. E.g. from index 0 over [x, -125, 10,
            // 3, -124], onEvent(10, 3) clears overlay item 3 and reading stops on -124 at index 4.
            while (dec.opAt(dec.currentIndex) != -124) {
                switch (dec.opAt(++dec.currentIndex)) {
                    case -125:
                        int evtType = dec.opAt(++dec.currentIndex);
                        int evtParam = dec.opAt(++dec.currentIndex);
                        player.owner.onEvent(evtType, evtParam);
                        break;
                    case -126:
                        player.state.refresh();
                        player.state.enter(
                                MenuBuilder.textFromCache(dec.opAt(
                                        ++dec.currentIndex)));
                        break;
                }
            }
        }
    }

    public void bindContext() {
        super.bindContext();
        // Loaded after the base binds its context, in the order they were built.
        overlay.load();
        statusBar.load();
        boardView.load();
    }

    public void onUpdate() {
        // setKeys(4, 0, 4, 0) is called before the base update but after the base pause.
        setKeys(4, 0, 4, 0);
        super.onUpdate();
    }

    public void onPause() {
        super.onPause();
        // Keys are set after the base pause here; onUpdate sets them before its base update.
        setKeys(4, 0, 4, 0);
    }

    public boolean isReady() {
        boolean ready = true;
        // In state 2 the screen is ready only once the overlay is in state 2 as well.
        if (state == 2)
            ready = overlay.state == 2;
        if (!ready || !super.isReady())
            return false;
        return true;
    }

    public void resetState() {
        super.resetState();
        // In state 2 the overlay is put in mode 4; onTick2 then runs twice.
        if (state == 2)
            overlay.setMode(4);
        onTick2();
        onTick2();
    }

    public boolean isEnabled() {
        boolean enabled = true;
        // In state 1 the overlay must also be in state 2.
        if (state == 1)
            enabled = overlay.state == 2 && super.isEnabled();
        if (!enabled || !super.isEnabled())
            return false;
        return true;
    }

    public final boolean acceptsInput(int index) {
        return super.acceptsInput(index);
    }

    public GameScreen(int kind, int resourceKey) {
        super(kind, resourceKey);
    }

    public void onTick() {
        ClueSession session =
                (ClueSession) clue.appState.session;
        // Each tick serializes the session's clock state.
        session.state.clockState.serialize();
    }

    public boolean handlesKey(int keyCode) {
        boolean handled = false;
        // Only a ready and enabled screen offers the key, first to the board and then to the
        // overlay only if the board declines.
        if (isInteractive())
            handled = boardView.handleEvent(keyCode) ||
                    overlay.handleEvent(keyCode);
        if (!handled && !super.handlesKey(keyCode))
            return false;
        return true;
    }

    public boolean handlesRequest(int code) {
        boolean handled = false;
        if (isInteractive())
            handled = boardView.canFire(code) ||
                    overlay.handleKey(code);
        if (!handled && !super.handlesRequest(code))
            return false;
        return true;
    }

    public boolean handlesAlt(int code) {
        boolean handled = false;
        if (isInteractive())
            handled = boardView.handleCommand(code) ||
                    overlay.handleCommand(code);
        if (!handled && !super.handlesAlt(code))
            return false;
        return true;
    }

    private boolean isInteractive() {
        if (!isReady() || !isEnabled())
            return false;
        return true;
    }

    /**
     * Returns whether the action with the given code is allowed.
     *
     * @return true by default
     */
    public boolean allowsInput(int code) {
        // Subclasses return false to block an action; onAction is still called either way.
        return true;
    }

    public final void performAction(int code) {
        if (allowsInput(code) && isInteractive()) {
            // When allowed, the stage group's active text is shown with a label for the code. The
            // board is refreshed and the overlay disabled; resetAndRestart enables it again.
            setKeys(7, 39, 8, -14);
            ClueSession session =
                    (ClueSession) clue.appState.session;
            displayText(new CString(
                    session.state.stage.group.getActiveText()), code);
            boardView.refresh();
            overlay.setEnabled(false);
            onPrepare2();
        }
        onAction(code);
    }

    /**
     * Passes the stage group's selected index to the owner as an action.
     */
    public final void flushAudio() {
        if (player != null) {
            Binding binding = player;
            ClueSession session =
                    (ClueSession) clue.appState.session;
            if (session.state.stage.group.
                    activeValue() != -1) {
                binding.owner.performAction(
                        ((ClueSession) clue.appState
                                .session)
                                .state.stage.group
                                .activeValue());
                // Commands produced by the action are processed right after it.
                binding.owner.drainCommands();
            }
        }
    }

    public void displayText(CString text, int type) {
        boardView.showAt(text, MenuBuilder.labelFor(type));
    }

    public boolean onCommand(byte command, short[] buffer) {
        boolean handled = false;
        // The board is only asked while it is visible.
        if (boardView.visible)
            handled = boardView.tryMove(command, buffer);
        if (!handled && !super.onCommand(command, buffer))
            return false;
        return true;
    }

    public boolean processBuffers(byte command,
                                  short[] buffer1, short[] buffer2) {
        // Unlike onCommand, the board is asked whether or not it is visible.
        if (!boardView.tryCombine(command, buffer,
                buffer1, buffer2) &&
                !super.processBuffers(command, buffer1, buffer2))
            return false;
        return true;
    }

    public boolean copyBuffer(byte command, short[] buffer) {
        boolean handled = false;
        // A visible board claims the command without using the buffer; the base is consulted only
        // when the board is hidden.
        if (boardView.visible)
            handled = true;
        if (!handled && !super.copyBuffer(command, buffer))
            return false;
        return true;
    }

    /**
     * Called twice by resetState and once by onFinish2.
     */
    public abstract void onTick2();

    public void onFinish() {
        super.onFinish();
        ClueSession session =
                (ClueSession) clue.appState.session;
        if (session.state.stage != null) {
            if (session.state.stage.mode != 6) {
                session.state.stage.applyEvent(26, 0, 0);
            }
        }
    }

    public final void onPrepare() {
        super.onPrepare();
        ClueSession session =
                (ClueSession) clue.appState.session;
        if (session.state.stage != null) {
            if (session.state.stage.mode != 6) {
                session.state.stage.applyEvent(25, 0, 0);
            }
        }
    }

    /**
     * Handles an event; type 10 clears the given overlay selection.
     *
     * @param type event type
     * @param value event data
     */
    public void onEvent(int type, int value) {
        if (type == 10)
            overlay.setSelected(value, false);
    }

    public void refreshOverlay() {
        overlay.selectAll();
    }

    /**
     * Called after an action has been requested.
     *
     * @param index action index
     */
    public void onAction(int index) {
    }

    public void onFinish2() {
        onTick2();
    }

    public void release() {
        ClueSession session =
                (ClueSession) clue.appState.session;
        if (session.state.stage != null) {
            if (session.state.stage.mode != 6) {
                // Event 26 is sent before the child views are released.
                session.state.stage.applyEvent(26, 0, 0);
            }
        }
        player = null;
        overlay.release();
        overlay = null;
        statusBar.release();
        statusBar = null;
        boardView.release();
        boardView = null;
        super.release();
    }

    public boolean isTableLoaded() {
        // Loaded only when all three children and the base report ready.
        if (!boardView.hasView() || !overlay.hasView() ||
                !statusBar.isReady() || !super.isTableLoaded())
            return false;
        return true;
    }

    private void resetAndRestart() {
        // Resets the board, sends event 18 to the stage, runs its queued commands, enables the
        // overlay again, then ends with onTick2 via onFinish2.
        boardView.resetMode();
        ClueSession session =
                (ClueSession) clue.appState.session;
        session.state.stage.applyEvent(18, 0, 0);
        drainCommands();
        overlay.setEnabled(true);
        onFinish2();
    }
}

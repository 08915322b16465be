/**
 * Runs a board screen where the player picks a token row, a column and a value, then confirms the
 * placement on the StageController reached through the current ClueSession. loadTable creates and
 * prepares the fade task, cursor and HudPanel. bindContext loads them, linkTargets attaches them
 * to rootGroup and shows the first prompt, and release drops them again. Key codes arrive in
 * isInputActive, which switches the board between browsing (suggestMode false) and suggesting,
 * updates inputPhase and the soft keys, and writes cached text to the status bar or boardView.
 * When the stage has a listener, a confirmed placement must pass the stage's checks before it is
 * accepted.
 */
public final class AccusationScreen extends GameScreen {
    /**
     * HUD panel object reference.
     */
    private FadeTask hud;
    /**
     * Current input phase.
     */
    private int inputPhase = 2;
    /**
     * Board object reference.
     */
    private HudPanel board;
    /**
     * Cursor object reference.
     */
    private Cursor cursor;

    /**
     * Constructor.
     */
    public AccusationScreen() {
        super(34, 0x2E005C);
        addFlags(4);
        // The cast needs a ClueSession already installed in clue.appState when the screen is
        // built, and stage event 19 is applied at construction.
        StageController stage = ((ClueSession) clue.appState.session).state.stage;
        stage.applyEvent(19, 0, 0);
    }

    /**
     * Handle input depending on phase.
     */
    public final boolean isInputActive(int key) {
        // Stays false for keys that the base class should also see; see the short-circuit at the
        // end.
        boolean handled = false;

        if (key == 0x53)
        {
            ((ClueSession) clue.appState.session).state.clockState.dispatch(10);
            // The rewritten key matches no later branch here, so only super.isInputActive receives
            // 4 after clock event 10 is dispatched.
            key = 0x04;
        } else if (key == 0x58)
        {
            inputPhase = 1;
            cursor.setFaded(false);
            boardView.resetMode();
            board.setLayerVisible(true);
            setKeys(0x07, 0x51, 0x03, 0x57);
            handled = true;
        } else if (key == 0x56 || key == 0x51) {
            // suggestMode true means this confirm commits the chosen placement rather than
            // entering suggest mode.
            if (board.suggestMode) {
                if (((ClueSession) clue.appState.session).state.stage.hasListener()) {
                    int piece = board.getTokenRow();
                    int slot = board.getTokenCol();
                    int amount = board.currentValue;
                    StageController stage = ((ClueSession) clue.appState.session).state.stage;
                    // With a listener, the value must be open, the row a top entry and the column
                    // a bottom entry before the move is taken.
                    if (stage.isOpenAt(amount) && stage.isTopAt(piece) && stage.isBottomAt(slot)) {
                        // setCursor takes column, value, row in that order, the same as the call
                        // below that has no listener.
                        stage.setCursor(slot, amount, piece);
                        ((ClueSession) clue.appState.session).state.clockState.dispatch(11);
                        // Key 4 matches no branch above, so this only passes it to the base
                        // handler, and its result is ignored.
                        isInputActive(4);
                    } else {
                        resetAndRestart();
                        // On a rejected placement the listener's length is used as the cache id of
                        // the message shown.
                        sendMoveCommand(stage.listener.length());
                        setKeys(0x07, 0x55, 0x01, 0x55);
                    }
                } else {
                    int piece = board.getTokenRow();
                    int slot = board.getTokenCol();
                    int amount = board.currentValue;
                    // Without a listener, any placement with both row and column chosen is
                    // accepted, since -1 marks an unset one.
                    if (piece != -1 && slot != -1) {
                        cursor.setFaded(true);
                        inputPhase = 0;
                        ((ClueSession) clue.appState.session).state.stage.setCursor(slot, amount, piece);
                        // Cached text 0x2F is filled with the value, column and row, then shown at
                        // boardView position 7.
                        CString text = new CString(MenuBuilder.textFromCache(0x2F));
                        MenuBuilder.appendSlotById(text, amount);
                        MenuBuilder.replaceCount(text, slot);
                        MenuBuilder.replaceSlotA(text, piece);
                        board.view.invalidate();
                        boardView.showAt(text, 7);
                        setKeys(0x0B, 0x53, 0x0C, 0x58);
                    } else {
                        // A missing row gives state 1 even when the column is also missing; a
                        // missing column alone gives 2.
                        board.setTokenState(piece == -1 ? 1 : 2);
                        sendMoveCommand(0x30);
                        setKeys(0x07, 0x55, 0x01, 0x55);
                    }
                }
            } else {
                // The first confirm only activates the board. A move is applied on a later
                // confirm, once board.suggestMode is true.
                int piece = board.getTokenRow();
                cursor.setFaded(false);
                inputPhase = 1;
                board.setSuggestMode(true);
                board.setTokenState(piece == -1 ? 1 : 2);
                setKeys(0x07, 0x51, 0x03, 0x57);
            }
            // Every confirm path ends by restoring status text 0x63.
            sendMessage(MenuBuilder.textFromCache(0x63));
            handled = true;
        } else if (key == 0x55)
        {
            boardView.resetMode();
            if (board.suggestMode) {
                cursor.setFaded(false);
                setKeys(0x07, 0x51, 0x03, 0x57);
            } else {
                // Starting at phase 2 leaves the cursor as is; after a confirm (phase 0) or
                // browsing (phase 1) it fades.
                if (inputPhase != 2) {
                    cursor.setFaded(true);
                }
                inputPhase = 1;
                onTick2();
            }
            board.setLayerVisible(true);
            handled = true;
        } else if (key == 0x57)
        {
            // handled stays false here, so the base handler also receives 0x57 after suggest mode
            // is left.
            cursor.setFaded(true);
            boardView.resetMode();
            resetAndRestart();
            onTick2();
            sendMessage(MenuBuilder.textFromCache(0x63));
        } else if (key == 0x12 || key == 0x13 || key == 0x14) {
            // State 1 lets onUpdate start the overlay; keys 0x12, 0x13 and 0x14 pick tracks 0, 1
            // and 2.
            state = 1;
            int track = 4;
            if (key == 0x12) track = 0;
            else if (key == 0x13) track = 1;
            else if (key == 0x14) track = 2;
            overlay.setMode(track);
        } else if (key == 0x50 && !boardView.visible) {
            cursor.setFaded(false);
            board.setSuggestMode(true);
            setKeys(0x07, 0x51, 0x03, 0x57);
            handled = true;
            onPrepare2();
        } else if (key == 0xFFFFFFAD && !boardView.visible) {
            board.setTokenState(1);
            onPrepare2();
        } else if (key == 0xFFFFFFAC && !boardView.visible) {
            board.setTokenState(2);
            onPrepare2();
        } else if (key == 0x65 && !boardView.visible) {
            handlesAlt(1);
            onPrepare2();
        }

        // When handled is true, super.isInputActive is not called at all, so keys consumed here
        // never reach the base class.
        if ((handled || super.isInputActive(key)) == false) {
            return false;
        }

        return true;
    }

    /**
     * Load layout.
     */
    public final void loadTable() {
        super.loadTable();
        this.hud = new FadeTask(this);
        this.hud.prepare();
        this.cursor = new Cursor(this);
        this.cursor.prepare();
        StageController stage = ((ClueSession) clue.appState.session).state.stage;
        // The panel is built for the level's selected entry; its load happens later in
        // bindContext.
        this.board = new HudPanel(this, stage.level.selected);
        this.board.prepare();
    }

    /**
     * Bind layout.
     */
    public final void bindContext() {
        super.bindContext();
        hud.load();
        cursor.load();
        board.load();
    }

    /**
     * Activate phase-specific behavior.
     */
    public final void onPause() {
        // Only requested kinds 0x1E, 0x1F and 0x25 take part. Any other kind skips the base onPause
        // completely.
        boolean toKind30 = ((ClueSession) clue.appState.session).getRequestedKind() == 0x1E;
        boolean toKind31 = ((ClueSession) clue.appState.session).getRequestedKind() == 0x1F;
        boolean toKind37 = ((ClueSession) clue.appState.session).getRequestedKind() == 0x25;

        if (toKind30 || toKind31 || toKind37) {
            super.onPause();
            // State 2 keeps onUpdate from starting the overlay, which it does only in state 1.
            state = 2;
            int track = 3;
            if (toKind30) track = 0;
            else if (toKind31) track = 1;
            else if (toKind37) track = 2;
            overlay.setMode(track);
            overlay.reset();
        }
    }

    /**
     * Update the overlay while step is 1.
     */
    public final void onUpdate() {
        if (state == 1) {
            super.onUpdate();
            overlay.start();
        }
    }

    public final boolean handlesAlt(int track) {
        boolean handled = false;

        // Tracks 1 to 4 select search index 0 to 3, only while browsing with a movable current
        // token.
        if (!board.suggestMode && !boardView.visible && board.isCurrentTokenMovable()) {
            switch (track) {
                case 1:
                    board.findAndSelect(0, true);
                    handled = true;
                    break;

                case 2:
                    board.findAndSelect(1, true);
                    handled = true;
                    break;

                case 3:
                    board.findAndSelect(2, true);
                    handled = true;
                    break;

                case 4:
                    board.findAndSelect(3, true);
                    handled = true;
                    break;
            }
        }

        // Other tracks reach the board only in phase 1, so in phases 0 and 2 they go straight to
        // the base class.
        if (!handled && inputPhase == 1 && !boardView.visible) {
            handled = board.handleEvent(track);
        }

        return handled || super.handlesAlt(track);
    }

    public final boolean onCommand(byte command, short[] buffer) {
        boolean handled = false;
        if (!boardView.visible && board.isCurrentTokenMovable()) {
            // Commands move the token only when it is movable and boardView is hidden; otherwise
            // the base class handles them.
            handled = board.tryMove(command, buffer);
        }

        return handled || super.onCommand(command, buffer);
    }

    public final void linkTargets() {
        super.linkTargets();
        statusBar.attach(rootGroup);
        sendMessage(MenuBuilder.textFromCache(0x63));
        board.attach(rootGroup);
        // useLiveData is set just around selectRegion, the same pattern as resetAndRestart.
        board.useLiveData = true;
        StageController stage = ((ClueSession) clue.appState.session).state.stage;
        board.selectRegion(stage.level.getCurrent().currentIndex);
        board.useLiveData = false;
        board.setLayerVisible(true);
        cursor.attach(rootGroup);
        cursor.animated = true;
        boardView.attach(rootGroup);
        hud.attach(rootGroup);
        overlay.layout(rootGroup, 4);

        // Prompt 0x2E is the default; with a listener, its length picks the prompt and pending
        // commands are drained first.
        int moveCommand = 0x2E;
        if (((ClueSession) clue.appState.session).state.stage.hasListener()) {
            moveCommand = ((ClueSession) clue.appState.session).state.stage.listener.length();
            drainCommands();
        }

        sendMoveCommand(moveCommand);
    }

    public final boolean copyBuffer(byte type, short[] buffer) {
        boolean handled = false;
        if (!boardView.visible) {
            // While boardView is shown, the board never sees the buffer and only the base class
            // does.
            handled = board.tryAct(type, buffer);
        }

        return handled || super.copyBuffer(type, buffer);
    }

    /**
     * Set the soft keys for the current state.
     */
    public final void onTick2() {
        // The soft keys depend on whether boardView is shown and whether the stage can advance,
        // giving four sets.
        if (boardView.visible) {
            if (!((ClueSession) clue.appState.session).state.stage.canAdvance()) {
                setKeys(0x07, 0x55, 0x08, 0xFFFFFFF2);
            } else {
                setKeys(0x07, 0x55, 0x01, 0xFFFFFFF3);
            }
        } else {
            if (((ClueSession) clue.appState.session).state.stage.canAdvance()) {
                setKeys(0x0A, 0x56, 0x01, 0xFFFFFFF3);
            } else {
                setKeys(0x0A, 0x56, 0x08, 0xFFFFFFF2);
            }
        }
    }

    private void sendMoveCommand(int commandId) {
        // The board is redrawn and the cursor faded before the cached message with this id appears
        // at boardView position 7.
        board.view.invalidate();
        cursor.setFaded(true);
        CString text = MenuBuilder.textFromCache(commandId);
        boardView.showAt(text, 7);
    }

    private void sendMessage(CString message) {
        statusBar.enter(message);
    }

    private void resetAndRestart() {
        // Leaving suggest mode runs with live data on, which is turned off again right after.
        board.useLiveData = true;
        board.setSuggestMode(false);
        board.useLiveData = false;
    }

    public final void release() {
        // The three components are released and nulled before the base, so no handler here may run
        // after release.
        hud.release();
        hud = null;
        board.release();
        board = null;
        cursor.release();
        cursor = null;
        super.release();
    }

    /**
     * Check if table is loaded.
     */
    public final boolean isTableLoaded() {
        // The screen counts as loaded only when the base table and all three components have
        // views.
        if (super.isTableLoaded() && hud.hasView() && cursor.hasView() && board.hasView()) {
            return true;
        } else {
            return false;
        }
    }
}

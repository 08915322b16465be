public final class ClueScreen extends BaseScene2 {
    public final boolean handleCommand(int command) {
        boolean handled = true;
        // Command 11 closes the clue and moves to index 4. Command 27 reopens it, and for a
        // flagged clue with two visits it also moves to index 5.
        StageController board = ((GameScreen6) clue.appState.resources).state.boardState;
        if (command == 11) {
            board.applyEvent(28, board.level.current().state.fourth, 0);
            board.level.current().reset();
            ((GameScreen6) clue.appState.resources).state.boardState.level.current().reset();
            super.setIndex(4);
        } else if (command == 27) {
            board.level.current().reset();
            if (board.level.current().state.flags == 1) {
                if (board.level.current().state.visitedCount == 2) {
                    board.applyEvent(28, board.level.current().state.fourth, 0);
                    super.setIndex(5);
                } else {
                    this.updateVisuals();
                }
            } else {
                this.updateVisuals();
            }
        } else {
            handled = false;
        }

        if (!handled && !super.handleCommand(command)) {
            return false;
        }
        return true;
    }

    public final void onEnter() {
        super.onEnter();
    }

    public final void onActivate() {
        StageController board = ((GameScreen6) clue.appState.resources).state.boardState;
        if (board.level.current().isOpen()) {
            // Open clues wait for command 27 and closed ones for command 11; the other arguments
            // are the same.
            this.gotoStage(7, 27, 8, -14);
            return;
        }

        this.gotoStage(7, 11, 8, -14);
    }

    public ClueScreen(ScreenFive screen, GameLayout layout, CarouselScreen carousel, FlingScreen fling, TimedToggleScreen toggle) {
        super(screen, layout, carousel, fling, toggle);
        StageController board = ((GameScreen6) clue.appState.resources).state.boardState;
        int caseId = ((GameScreen6) clue.appState.resources).state.boardState.level.current().state.fourth;
        // Event 29 is applied on construction, and event 28 is applied when the clue closes, both
        // with the clue's case id.
        board.applyEvent(29, caseId, 0);
        this.inputState.start(5);
    }

    public final boolean isActive() {
        // Returns true only after the input timer started with 5 is no longer active.
        if (!this.inputState.isActive()) {
            return true;
        }
        return false;
    }

    private void updateVisuals() {
        FieldReader current = ((GameScreen6) clue.appState.resources).state.boardState.level.current();
        int slotIndex;
        // Text slot choice: a flagged clue uses slot 2. An unflagged one uses slot 0 when no items
        // are open, slot 3 when one is open (marking it seen), and slot 1 otherwise.
        if (current.state.flags == 0) {
            if (current.state.openCount == 0) {
                slotIndex = 0;
            } else if (current.state.openCount == 1) {
                slotIndex = 3;
                MenuBuilder.markSeen(current.state.fourth, current.state.slots[3]);
            } else {
                slotIndex = 1;
            }
        } else {
            slotIndex = 2;
        }

        CString text = new CString(MenuBuilder.textFor(current.state.slots[slotIndex]));
        if (current.state.openCount == 1) {
            ((GameScreen6) clue.appState.resources).state.hudState.show(20);
            MenuBuilder.appendLocation(text, current.state.fourth);
        }

        this.layout.layoutScene(text, 1, current.state.fourth);
        // Re-arms the wait for the command that fits the clue's new open state.
        this.onActivate();
    }

    public final void setIndex(int index) {
        super.setIndex(index);
    }

    public final boolean isLoaded() {
        return false;
    }

    public final void commitPending() {
        this.layout.hide();
        super.commitPending();
    }

    public final void onLeave() {
        CString label = new CString(BaseScene2.caption(13));
        MenuBuilder.appendNumber(label, ((GameScreen6) clue.appState.resources).state.boardState.level.summary().number);
        this.history.add(label);
        super.onLeave();
    }

    public final void finishLoad() {
        super.finishLoad();
        this.updateVisuals();
    }
}

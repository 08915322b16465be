/**
 * Runs the clue step for the level's selected item: the constructor applies event 29 with the
 * item's id and puts the carousel in state 5, finishLoad shows the item's message through
 * updateVisuals, and onActivate then sends command 11 or 27 depending on whether the item is
 * registered. handleCommand answers 11 by applying event 28, registering the item and moving to
 * index 4, and 27 by registering and then either moving to index 5 or showing the message again.
 * Other commands go to the superclass.
 */
public final class ClueScreen extends CaseMode {
    public final boolean handleCommand(int command) {
        boolean handled = true;
        StageController board = ((ClueSession) clue.appState.session).state.stage;
        if (command == 11) {
            board.applyEvent(28, board.level.getSelectedItem().member.id, 0);
            board.level.getSelectedItem().register();
            ((ClueSession) clue.appState.session).state.stage.level.getSelectedItem().register();
            super.setIndex(4);
        } else if (command == 27) {
            board.level.getSelectedItem().register();
            // Only mode 1 with count 2 applies event 28 and moves to index 5; every other item
            // redisplays its message.
            if (board.level.getSelectedItem().member.mode == 1) {
                if (board.level.getSelectedItem().member.count == 2) {
                    board.applyEvent(28, board.level.getSelectedItem().member.id, 0);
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

    public final void onLeave() {
        super.onLeave();
    }

    public final void onActivate() {
        StageController board = ((ClueSession) clue.appState.session).state.stage;
        // Registered items get command 27 and others 11, with the same remaining arguments.
        if (board.level.getSelectedItem().isRegistered()) {
            this.sendCommand(7, 27, 8, -14);
            return;
        }

        this.sendCommand(7, 11, 8, -14);
    }

    public ClueScreen(CaseScreen screen, GameLayout layout, CarouselScreen carousel, FlingScreen fling, TimedToggleScreen toggle) {
        super(screen, layout, carousel, fling, toggle);
        StageController board = ((ClueSession) clue.appState.session).state.stage;
        int caseId = ((ClueSession) clue.appState.session).state.stage.level.getSelectedItem().member.id;
        board.applyEvent(29, caseId, 0);
        this.carousel.setState(5);
    }

    public final boolean isActive() {
        // Returns true only once the carousel (put in state 5 by the constructor) has reached its
        // scroll target.
        if (this.carousel.isAtTarget()) {
            return true;
        }
        return false;
    }

    private void updateVisuals() {
        FieldReader current = ((ClueSession) clue.appState.session).state.stage.level.getSelectedItem();
        int slotIndex;
        // In mode 0, count 0 uses mark 0, count 1 uses mark 3 and any other count mark 1; any
        // other mode uses mark 2.
        if (current.member.mode == 0) {
            if (current.member.count == 0) {
                slotIndex = 0;
            } else if (current.member.count == 1) {
                slotIndex = 3;
                TextStore.setSlot(current.member.marks[3], current.member.id);
            } else {
                slotIndex = 1;
            }
        } else {
            slotIndex = 2;
        }

        CString text = new CString(MenuBuilder.textFromSession(current.member.marks[slotIndex]));
        // Count 1 adds sound cue 20 and appends the slot text for the id, whatever the mode.
        if (current.member.count == 1) {
            ((ClueSession) clue.appState.session).state.sounds.dispatchKey(20);
            MenuBuilder.appendSlotById(text, current.member.id);
        }

        this.dialogBox.showAtMode(text, 1, current.member.id);
        this.onActivate();
    }

    public final void setIndex(int index) {
        super.setIndex(index);
    }

    public final boolean isLoaded() {
        // Always reports not loaded.
        return false;
    }

    public final void commitPending() {
        // The dialog box mode is reset before the superclass commits.
        this.dialogBox.resetMode();
        super.commitPending();
    }

    public final void onEnter() {
        CString label = new CString(MenuBuilder.textFromCache(13));
        // The status bar label is text 13 with the selected item's id substituted as a count.
        MenuBuilder.replaceCount(label, ((ClueSession) clue.appState.session).state.stage.level.getSelectedItem().member.id);
        this.statusBar.enter(label);
        super.onEnter();
    }

    public final void finishLoad() {
        super.finishLoad();
        this.updateVisuals();
    }
}

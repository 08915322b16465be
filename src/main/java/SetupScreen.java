/**
 * Runs a setup mode on the shared case-mode base and gives the battle panel first claim on each
 * pointer press, drag, release and key hold, passing input to the base only when the panel
 * declines it. Commands 91 and 92, which onEnter assigns to the panel's slots, reset the panel and
 * show a dialog message. Both then send a sequence ending in 94, which finishes loading and lays
 * out the slots with cached texts 18 to 21. onEnter fades the cursor and commitPending unfades it.
 */
public final class SetupScreen extends CaseMode {
    private ChoicePanel battle;
    private Cursor cursor;

    public SetupScreen(CaseScreen screen, GameLayout layout, CarouselScreen carousel, FlingScreen fling, ChoicePanel battle, Cursor cursor, TimedToggleScreen toggle) {
        super(screen, layout, carousel, fling, toggle);
        this.battle = battle;
        this.cursor = cursor;
        ((ClueSession)clue.appState.session).state.stage.applyEvent(3, 0, 0);
        this.carousel.setState(4);
    }
    
    public final boolean handlePointerPress(byte id, short[] point) {
        // The base handler runs only when tryAct returns false, so a press the panel consumes
        // never reaches it; drag, key hold and release follow the same order.
        return this.battle.tryAct(id, point) || super.handlePointerPress(id, point);
    }

    public final boolean handlePointerDrag(byte id, short[] start, short[] current, short[] previous) {
        return this.battle.tryCombine(id, start, current, previous) || super.handlePointerDrag(id, start, current, previous);
    }

    public final boolean handleCommand(int command) {
        boolean handled = false;
        if (command == 11) {
            setIndex(4);
            handled = true;
        } else if (command == 91) {
            ((ClueSession)clue.appState.session).state.stage.applyEvent(4, 0, 0);
            this.battle.reset();
            CString message = ((ClueSession)clue.appState.session).state.stage.buildMessage();
            this.dialogBox.showAt(message, 7);
            handled = true;
            // 94, the last value in both sequences sent here, is the command handled below by
            // finishLoad.
            sendCommand(7, 11, 1, 94);
        } else if (command == 92) {
            this.battle.reset();
            CString message = MenuBuilder.textFromCache(43);
            this.dialogBox.showAt(message, 6);
            handled = true;
            sendCommand(11, 93, 12, 94);
        } else if (command == 94) {
            handled = true;
            finishLoad();
        }
        // The result is true if either this method or the base handled the command, and commands
        // handled above never reach the base.
        if (!handled && !super.handleCommand(command)) {
            return false;
        }
        return true;
    }

    public final void onLeave() {
        super.onLeave();
    }

    public final void onActivate() {
        // 11, the last value here, is the command handleCommand turns into setIndex(4).
        sendCommand(7, 26, 1, 11);
    }

    public final boolean isActive() {
        return false;
    }

    public final void commitPending() {
        // Undoes onEnter's cursor fade and clears the dialog mode and panel before the base
        // commits.
        this.cursor.setFaded(false);
        this.dialogBox.resetMode();
        this.battle.reset();
        this.statusBar.refresh();
        super.commitPending();
    }

    public final void onEnter() {
        BaseScene base = this.battle;
        // Makes visible the three pairs of view children at indices 1 to 6, then sets every slot
        // to state 1 with commands 2, 91 and 92. These match the command numbers handled above.
        for (int i = 0; i < 3; i++) {
            ((Group) base.view.childAt(i * 2 + 2)).setVisible(true);
            ((FlaggedSprite) base.view.childAt(i * 2 + 1)).setVisible(true);
        }
        this.battle.setBusy(false);
        this.battle.slotState[0] = 1;
        this.battle.slotCommand[0] = 2;
        this.battle.slotState[1] = 1;
        this.battle.slotCommand[1] = 91;
        this.battle.slotState[2] = 1;
        this.battle.slotCommand[2] = 92;
        super.onEnter();
        this.cursor.setFaded(true);
        this.statusBar.enter(MenuBuilder.textFromCache(98));
    }

    public final void finishLoad() {
        super.finishLoad();
        this.dialogBox.resetMode();
        this.battle.layoutSlots(MenuBuilder.textFromCache(18), MenuBuilder.textFromCache(19), MenuBuilder.textFromCache(20), MenuBuilder.textFromCache(21));
    }

    public final boolean handleKeyHold(int key) {
        return this.battle.handleKey(key) || super.handleKeyHold(key);
    }

    public final boolean handlePointerRelease(byte id, short[] point) {
        return this.battle.tryMove(id, point) || super.handlePointerRelease(id, point);
    }
}

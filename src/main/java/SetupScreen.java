/**
 * Setup screen that passes input to the battle scene first and falls back to the base class when
 * it does not handle it.
 */
public final class SetupScreen extends BaseScene2 {
    private BattleScreen2 battle;
    private Cursor cursor;

    public SetupScreen(GameScreen5 data, GameLayout layout, CarouselScreen cycler, FlingScreen cntdwn, BattleScreen2 textBox, Cursor fastForward, TimedToggleScreen fio) {
        super(data, layout, cycler, cntdwn, fio);
        this.battle = textBox;
        this.cursor = fastForward;
        ((GameScreen6)clue.appState.resources).state.boardState.applyEvent(3, 0, 0);
        this.inputState.setState(4);
    }
    
    public final boolean handleAudio(byte b, short[] ss) {
        return this.battle.tryAct(b, ss) || super.handleAudio(b, ss);
    }

    public final boolean handleFrame(byte b, short[] ss, short[] ss2, short[] ss3) {
        return this.battle.tryCombine(b, ss, ss2, ss3) || super.handleFrame(b, ss, ss2, ss3);
    }

    /**
     * Command 11 switches to index 4. Commands 91 and 92 show a message and queue follow-up
     * commands, and 94 finishes loading. Anything else goes to the base class.
     */
    public final boolean handleCommand(int i) {
        boolean handled = false;
        if (i == 11) {
            setIndex(4);
            handled = true;
        } else if (i == 91) {
            ((GameScreen6)clue.appState.resources).state.boardState.applyEvent(4, 0, 0);
            this.battle.reset();
            CString message = ((GameScreen6)clue.appState.resources).state.boardState.buildMessage();
            this.canvasView.showAt(message, 7);
            handled = true;
            sendCommand(7, 11, 1, 94);
        } else if (i == 92) {
            this.battle.reset();
            CString message = MenuBuilder.textFromCache(43);
            this.canvasView.showAt(message, 6);
            handled = true;
            sendCommand(11, 93, 12, 94);
        } else if (i == 94) {
            handled = true;
            finishLoad();
        }
        if (!handled && !super.handleCommand(i)) {
            return false;
        }
        return true;
    }

    public final void onEnter() {
        super.onEnter();
    }

    public final void onActivate() {
        sendCommand(7, 26, 1, 11);
    }

    public final boolean isActive() {
        return false;
    }

    public final void commitPending() {
        this.cursor.setFaded(false);
        this.canvasView.resetMode();
        this.battle.reset();
        this.statusBar.refresh();
        super.commitPending();
    }

    public final void onLeave() {
        BaseScene base = this.battle;
        // Makes visible the three pairs of view children at indices 1 to 6, then sets every slot
        // to state 1 with timers 2, 91 and 92. These match the command numbers handled above.
        for (int i = 0; i < 3; i++) {
            ((Group) base.view.childAt(i * 2 + 2)).setVisible(true);
            ((FlaggedSprite) base.view.childAt(i * 2 + 1)).setVisible(true);
        }
        this.battle.setBusy(false);
        BattleScreen2 battle2 = this.battle;
        battle2.slotState[0] = 1;
        battle2.slotTimer[0] = 2;
        BattleScreen2 battle3 = this.battle;
        battle3.slotState[1] = 1;
        battle3.slotTimer[1] = 91;
        BattleScreen2 battle4 = this.battle;
        battle4.slotState[2] = 1;
        battle4.slotTimer[2] = 92;
        super.onLeave();
        this.cursor.setFaded(true);
        this.statusBar.enter(MenuBuilder.textFromCache(98));
    }

    public final void finishLoad() {
        super.finishLoad();
        this.canvasView.resetMode();
        this.battle.layoutSlots(MenuBuilder.textFromCache(18), MenuBuilder.textFromCache(19), MenuBuilder.textFromCache(20), MenuBuilder.textFromCache(21));
    }

    public final boolean handleKeyHold(int i) {
        return this.battle.handleKey(i) || super.handleKeyHold(i);
    }

    public final boolean handleSound(byte b, short[] ss) {
        return this.battle.tryMove(b, ss) || super.handleSound(b, ss);
    }
}

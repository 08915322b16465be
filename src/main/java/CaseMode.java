/**
 * One mode of the in-case screen CaseScreen, which runs one at a time (CaseScreen.setMode). A mode
 * shares the screen's dialog box, carousel, status line and tab bar, sets the soft keys and moves on
 * to another mode with setIndex. Every input hook declines unless a mode handles it.
 */
public abstract class CaseMode {
    public CaseScreen owner;
    public GameLayout dialogBox;
    public CarouselScreen carousel;
    public FlingScreen statusBar;
    public TimedToggleScreen tabBar;

    /**
     * 0 until the mode takes over (advance), 1 while it has the input, 2 while the screen shows an
     * action's text (CaseScreen.onAction) until restore.
     */
    public int state;

    public CaseMode(CaseScreen owner, GameLayout dialogBox, CarouselScreen carousel, FlingScreen statusBar, TimedToggleScreen tabBar) {
        this.owner = owner;
        this.dialogBox = dialogBox;
        this.carousel = carousel;
        this.statusBar = statusBar;
        this.tabBar = tabBar;
        state = 0;
    }

    /**
     * Sets the soft keys this mode offers in its current step.
     */
    public abstract void onActivate();

    /**
     * Called by CaseScreen right after the mode was built.
     */
    public void onEnter() {
    }

    /**
     * Called by CaseScreen when the mode is dropped.
     */
    public void onLeave() {
    }

    /**
     * The mode takes over once the screen shows it.
     */
    public final void advance() {
        // finishLoad runs first, so the mode has state 1 and its soft keys before an action may be
        // shown over it.
        finishLoad();
        // What the stage has to tell first (a step of the case's script, the time running out) is
        // shown over the mode, as the tab screens show it when they open.
        int action = ClueSession.instance().state.stage.group.activeValue();
        // -1 means the stage has nothing to show.
        if (action != -1) {
            owner.performAction(action);
        }
    }

    public void finishLoad() {
        state = 1;
        onActivate();
    }

    /**
     * Called when a tab of the tabBar opens.
     */
    public void onInit() {
    }

    /**
     * Called when an action's text is shown over the mode.
     */
    public void onDestroy() {
    }

    /**
     * Called when the action's text is dismissed: the mode has the input again.
     */
    public void restore() {
        state = 1;
        onActivate();
    }

    /**
     * Modes that don't override this always count as complete.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * False both before advance and while an action's text is shown (state 0 or 2).
     */
    public final boolean hasInput() {
        return state == 1;
    }

    /**
     * Leaves this mode for mode index (the numbering of CaseScreen.setMode).
     */
    public void setIndex(int index) {
        // state drops to 0 before setMode, so this mode no longer counts as having the input while
        // the next one is built.
        commitPending();
        owner.setMode(index);
    }

    /**
     * Undoes what the mode shows before the next mode is built.
     */
    public void commitPending() {
        state = 0;
    }

    /**
     * Labels and codes go to the owner's setKeys unchanged.
     */
    public final void sendCommand(int fireLabel, int fireCode, int backLabel, int backCode) {
        owner.setKeys(fireLabel, fireCode, backLabel, backCode);
    }

    /**
     * Returning false passes the command on; the input hooks below follow the same rule.
     */
    public boolean handleCommand(int command) {
        return false;
    }

    public boolean handleKeyPress(int key) {
        return false;
    }

    public boolean handleKeyRelease(int key) {
        return false;
    }

    public boolean handleKeyHold(int key) {
        return false;
    }

    /**
     * Pointer release.
     */
    public boolean handlePointerRelease(byte id, short[] point) {
        return false;
    }

    /**
     * Pointer press.
     */
    public boolean handlePointerPress(byte id, short[] point) {
        return false;
    }

    /**
     * Pointer drag.
     */
    public boolean handlePointerDrag(byte id, short[] start, short[] current, short[] previous) {
        return false;
    }
}

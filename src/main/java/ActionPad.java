/**
 * The action pad of the explore mode (ExploreMode): four command buttons (frame values 2, 4, 6 and
 * 8) that open over the carousel and close again, for ExploreMode's commands 7, 8, 10 and the
 * person's 9 or 12. flags[i] says whether button i may be used:
 * CaseScreen sets them all before the stage's commands are replayed, and event 0 clears one.
 */
public final class ActionPad extends BaseScene {
    public boolean[] flags;

    private GameState clock;

    /**
     * 0 closed, 1 opening, 2 open, 3 closing.
     */
    private int phase;

    // Length of the opening and closing, as for the other fades of the screen (Cursor).
    private static final int MS_MOVE = 250;

    public ActionPad(StateNode owner) {
        super(owner);
        // All four buttons start usable; flags[i] belongs to the button at host value 2 + 2 * i.
        flags = new boolean[4];
        for (int i = 0; i < flags.length; i++) {
            flags[i] = true;
        }
        phase = 0;
    }

    public final void prepare() {
        super.prepare();
        // Frame 5 is the pad; the cache loads the font, the text table and the button sheet with
        // it (ResourceCache.fillChildIds).
        super.host = ResourceCache.fetch(163845);
    }

    public final void load() {
        super.load();
        // Host values 0 and 1 are the pad's group and its clock; the buttons follow at 2, 4, 6 and
        // 8.
        view = (Group) super.host.state.getValue(0);
        clock = (GameState) super.host.state.getValue(1);
    }

    public final void attach(Group parent) {
        super.attach(parent);
        reset();
    }

    /**
     * Opens the pad, with the buttons the flags allow.
     */
    public final void updateTarget() {
        // A pad that is closing is opened again, while calls made while opening or open do
        // nothing.
        if (phase == 0 || phase == 3) {
            // The person's button needs someone in the room: it examines them (9), or questions
            // them (12) once they take questions (mode 2, which examining would only go round).
            FieldReader person = ClueSession.instance().state.stage.level.getSelectedItem();
            for (int i = 0; i < flags.length; i++) {
                ToggleWidget button = (ToggleWidget) super.host.state.getValue(2 + 2 * i);
                if (button.value == 9 || button.value == 12) {
                    button.value = (short) (person != null && person.member.mode == 2 ? 12 : 9);
                }
                // A person button needs both its flag and a person in the room; the other buttons
                // depend on their flag alone.
                button.setEnabled(flags[i] && (button.value != 9 && button.value != 12 || person != null));
            }
            view.setVisible(true);
            LayoutUtils.playForward(clock);
            phase = 1;
            register();
        }
    }

    /**
     * Closes the pad.
     */
    public final void stop() {
        if (phase == 1 || phase == 2) {
            // Playing back from the current time lets a half-opened pad close from where it is.
            LayoutUtils.playBackward(clock, clock.time);
            phase = 3;
            register();
        }
    }

    /**
     * Closes the pad at once.
     */
    public final void reset() {
        unregister();
        LayoutUtils.stop(clock);
        view.setVisible(false);
        phase = 0;
    }

    public final void onValue(int time, int step) {
        // Opening ends at 250 ms; closing ends when the clock runs back to 0, through reset.
        if (phase == 1 && clock.time >= MS_MOVE) {
            LayoutUtils.stop(clock);
            unregister();
            phase = 2;
        } else if (phase == 3 && clock.time <= 0) {
            reset();
        }
    }

    /**
     * Not moving: closed or open.
     */
    public final boolean isBusy() {
        return phase == 0 || phase == 2;
    }

    public final boolean isIdle() {
        return phase == 0;
    }

    public final boolean isFlagged() {
        return phase == 2;
    }

    public final void release() {
        unregister();
        LayoutUtils.stop(clock);
        clock = null;
        super.release();
        // The host is released last, after the base class has let go of the view.
        ResourceCache.release(super.host);
    }

    public final boolean hasView() {
        return super.host.isReady();
    }
}

/**
 * Scene that counts a displayed value down from its previous value
 * to the stage's current timer value.
 */
public final class FadeTask extends BaseScene {
    private FlaggedSprite fadeTarget;
    private TextRunLayout textA;
    private TextRunLayout textB;
    /**
     * -1 here means no value has been read yet, so the first updateTarget shows the value without
     * counting down.
     */
    private int baseValue = -1;
    private int currentValue = -1;
    /**
     * 0 idle, 1 timer playing forward until 208, 2 counting currentValue down, 3 timer playing
     * back below 0; onValue moves through these steps.
     */
    public int state;
    private int elapsed;
    private GameState timer;
    public Group fadeSource;

    /**
     * Runs one step of the state machine, then redraws the chosen text with currentValue and a
     * fraction between 0 and 59.
     */
    public final void onValue(int index, int delta) {
        TextRunLayout text = null;
        int fraction = 0;
        if (state == 1) {
            text = textA;
            textB.setVisible(false);
            // Counting starts only once the timer reaches 208; until then the fraction stays at
            // 59.
            if (timer.time >= 208) {
                LayoutUtils.stop(timer);
                state = 2;
            }
            fraction = 59;
        } else if (state == 2) {
            text = textB;
            textA.setVisible(false);
            textB.setVisible(true);
            elapsed += delta;
            // When this check passes, each whole 400 in elapsed takes one off currentValue, e.g.
            // elapsed 850 gives loops 2 and leaves 50.
            if (elapsed + delta > 400) {
                int loops = elapsed / 400;
                elapsed %= 400;
                currentValue -= loops;
                // Clamps at baseValue so the count never passes the target, then plays the timer
                // back from 208.
                if (currentValue <= baseValue) {
                    currentValue = baseValue;
                    state = 3;
                    LayoutUtils.playBackward(timer, 208);
                }
            }
            // The fraction falls as elapsed grows, e.g. elapsed 200 gives 200 * 59 / 400 = 29.
            fraction = (400 - elapsed) * 59 / 400;
        } else if (state == 3) {
            text = textA;
            textA.setVisible(true);
            textB.setVisible(false);
            // Ends once the timer drops below 0: unregister undoes the register in updateTarget,
            // and the two groups swap visibility back.
            if (timer.time < 0) {
                LayoutUtils.stop(timer);
                state = 0;
                unregister();
                fadeSource.setVisible(false);
                fadeTarget.setVisible(true);
            }
        }
        drawNumber(text, currentValue, fraction);
    }

    public final void prepare() {
        super.prepare();
        // Fetched by a fixed key; load reads values 0 to 5 of its state, and release hands it
        // back.
        host = ResourceCache.fetch(196614);
    }

    public final void load() {
        super.load();
        view = (Group) host.state.getValue(0);
        fadeTarget =
                (FlaggedSprite) host.state.getValue(1);
        textA =
                (TextRunLayout) host.state.getValue(2);
        textB =
                (TextRunLayout) host.state.getValue(3);
        timer =
                (GameState) host.state.getValue(4);
        fadeSource =
                (Group) host.state.getValue(5);
    }

    public FadeTask(StateNode owner) {
        super(owner);
        state = 0;
    }

    public final void attach(Group group) {
        // fadeSource is attached hidden; updateTarget shows it only if a countdown starts.
        fadeSource.attach(group);
        fadeSource.setVisible(false);
        super.attach(group);
        updateTarget();
    }

    public final void release() {
        fadeTarget = null;
        textA = null;
        textB = null;
        if (fadeSource != null) {
            fadeSource.attach(null);
            fadeSource = null;
        }
        LayoutUtils.stop(timer);
        timer = null;
        unregister();
        super.release();
        ResourceCache.release(host);
    }

    public final boolean hasView() {
        return host.isReady();
    }

    /**
     * Reads the stage's current timer value and updates the display.
     */
    public final void updateTarget() {
        // The previous base becomes the start, e.g. previous 12 and new 9 gives currentValue 11
        // and state 1; a first read, or any value not above the new one, just shows the new value,
        // e.g. 9 as 9:00.
        currentValue = baseValue;
        ClueSession screen =
                (ClueSession) clue.appState.session;
        baseValue = screen.state.stage.getTimerValue();
        if (currentValue != -1 && currentValue > baseValue) {
            currentValue--;
            fadeSource.setVisible(true);
            fadeTarget.setVisible(false);
            state = 1;
            LayoutUtils.playForward(timer);
            elapsed = 0;
            register();
        } else {
            textB.setVisible(false);
            drawNumber(textA, baseValue, 0);
        }
    }

    /**
     * Displays a number with zero-padded remainder.
     *
     * @param text TextRunLayout to update
     * @param number main number
     * @param remainder remainder displayed after colon
     */
    private void drawNumber(TextRunLayout text,
                            int number, int remainder) {
        // Builds the number, a colon, then the remainder padded to two digits by a leading 0, e.g.
        // 7 and 5 give 7:05.
        CString full = new CString(number);
        full.concat(ByteUtils.toByteBuffer(":"));
        if (remainder < 10)
            full.concat(new CString(0));
        full.concat(new CString(remainder));
        text.setText(full);
    }
}

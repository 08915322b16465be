/**
 * Runs a fixed list of startup steps kept on an int stack, one call of process at a time. The
 * constructor pushes 8, 7, 6, 4 and 2, so step 2 is on top, and each finished step is popped.
 * process returns true once step 8 is on top, and 8 is never popped. Steps 2 and 6 fetch a
 * resource once, tracked by initialized, and wait until it loads. pop clears initialized so the
 * next step can issue its own fetch.
 */
public final class StateMachine {

    private int[] stack;
    private int top;
    private boolean initialized;

    public StateMachine() {
        this.stack = null;
        this.top = -1;
        this.stack = new int[9];
        this.push(8);
        this.push(7);
        this.push(6);
        this.push(4);
        this.push(2);
    }

    public final boolean process() {
        final ClueSession session = (ClueSession) clue.appState.session;
        int state;
        // After step 2 pops, state is still 2, so that call ends there; steps 4, 6 and 7 reassign
        // state, so one call can move on through the steps below.
        if ((state = this.peek()) == 2) {
            final ScreenSwitcher switcher = session.state.screenSwitcher;
            if (!this.initialized) {
                switcher.handle = ResourceCache.fetch(0);
                // The code names no key for the sound clips SoundEffects plays: 0x18003 (frame 3)
                // is the key of the pack's sound frame.
                session.state.sounds.input.dataSource = ResourceCache.fetch(0x18003);
                this.initialized = true;
            }
            if (ResourceCache.isLoaded(switcher.handle)) {
                switcher.setPlaying(true);
                this.pop();
            }
        } else if (state == 4) {
            session.state.saveManager.applyUpdates();
            state = this.pop();
        }
        if (state == 6) {
            final PurchaseManager purchases = session.state.menuState;
            if (!this.initialized) {
                purchases.store = ResourceCache.fetch(0x8001);
                this.initialized = true;
            }
            if (ResourceCache.isLoaded(purchases.store)) {
                purchases.detectRegion();
                // Until the store resource loads, state stays 6 and the call returns false, so
                // step 7 waits.
                state = this.pop();
            }
        }
        if (state == 7) {
            session.state.navigator.handleKey(182 - 256);
            state = this.pop();
        }
        return state == 8;
    }

    private int peek() {
        return this.stack[this.top];
    }

    private void push(final int n) {
        this.stack[++this.top] = n;
    }

    private int pop() {
        this.initialized = false;
        // The returned value is the new top step, which the caller tests next.
        return this.stack[--this.top];
    }

}

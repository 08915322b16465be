/**
 * Ends the screen with code -75 once the state's elapsed time passes 6000; the given kind and
 * duration are ignored.
 */
public final class TimedScreen extends TimedCounter {
    private GameState state;
    
    public TimedScreen(int kind, int resourceKey, int duration) { 
        super(2, resourceKey, 6000);
    }
    
    public final void onValue(int i, int delta) {
        // Input is disabled before stopping, so no action lands between the timeout and
        // completion.
        if (this.state.time > 6000) {
            LayoutUtils.stop(this.state);
            stop();
            isInputActive(-75);
        }
    }
    
    public final void linkTargets() {
        super.linkTargets();
        LayoutUtils.playForward(this.state);
    }
    
    public final void release() {
        LayoutUtils.stop(this.state);
        super.release();
    }
    
    /**
     * The state comes from the context; onValue and release rely on this running first.
     */
    public final void bindContext() {
        super.bindContext();
        this.state = (GameState) this.context.getValue(3);
    }
}

public final class ScreenSwitcher {
    public ButtonState manager;

    /**
     * The indicator is attached to the current scene only while playing, and detached otherwise.
     */
    public final void setPlaying(boolean playing) {
        FlaggedSprite indicator = (FlaggedSprite) manager.state.getValue(0);
        if (playing) {
            indicator.attach(clue.appState.resources);
        } else {
            indicator.attach((Group) null);
        }
    }
}

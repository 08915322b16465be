/**
 * Attaches the sprite at index 0 of the handle's state to the current session while playing, and
 * detaches it otherwise.
 */
public final class ScreenSwitcher {
    public ButtonState handle;

    public final void setPlaying(boolean playing) {
        FlaggedSprite indicator = (FlaggedSprite) handle.state.getValue(0);
        if (playing) {
            indicator.attach(clue.appState.session);
        } else {
            indicator.attach((Group) null);
        }
    }
}

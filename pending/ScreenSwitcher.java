public final class ScreenSwitcher {
    public ButtonState manager;

    /**
     * The indicator is attached to the current scene only while playing, and detached otherwise.
     */
    public final void setPlaying(boolean playing) {
        SpriteNode indicator = (FlaggedSprite) manager.state.get(0);
        if (playing) {
            indicator.setParent((BoardSession) clue.stage.scene);
        } else {
            indicator.setParent((Group) null);
        }
    }
}

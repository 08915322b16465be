/**
 * The stage's second layer: when a stage event has changed the stage mode, the game screen on
 * stage switches to the matching mode.
 */
public final class RenderLayer extends EventHandler {
    private int shownMode = -1;

    public final void onEvent(int code, int eventType, int arg) {
        GameScreen6 screen = GameScreen6.instance();
        int mode = screen.state.boardState.mode;
        StateNode current = screen.state.inputState.current;
        if (mode != this.shownMode && current instanceof GameScreen5) {
            this.shownMode = mode;
            ((GameScreen5) current).setMode(mode);
        }
    }
}

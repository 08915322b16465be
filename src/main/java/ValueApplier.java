/**
 * Reports this tile's kind as an event to the session state's stage.
 */
public final class ValueApplier extends TileState {
    public final void enable(final int value) {
        ((ClueSession)clue.appState.session).state.stage.onEvent(this.kind);
    }
}

/**
 * Specializes BoardBase with fixed layout sizes, some derived from the view's width and height,
 * and supplies row and column hints either from the live session stage or from the values stored
 * in playerTokens, as useLiveData selects. The board sprite is shifted before the base build runs,
 * and the note pad is switched off after it.
 */
public final class HudPanel
extends BoardBase {

    /**
     * When false, hints read selectedA and selectedB, which are stored one-based, so a stored 3
     * gives hint 2 and a stored 0 gives -1.
     */
    public boolean useLiveData = true;

    /**
     * Moves the board by (80, 124) before the base layout runs, then turns the note pad off.
     */
    public final void onBeforeBuild() {
        this.boardSprite.setPosition((short)(this.boardSprite.x + 80), (short)(this.boardSprite.y + 124));
        super.onBeforeBuild();
        this.notePad.active = false;
    }

    @Override
    public final short getExtraHeight() {
        return 0;
    }

    @Override
    public final short getViewHeight() {
        return 551;
    }

    @Override
    public final short getContainerWidth() {
        // A view 240 pixels wide gives a container 200 wide.
        return (short)(this.view.width - 40);
    }

    @Override
    public final short getContainerHeight() {
        // 62 plus one 31-pixel row less than the view's height; a height of 200 gives 107.
        return (short)(this.view.height - 62 - 31);
    }

    @Override
    public final short getContentHeight() {
        // Adds a fixed 28 to whatever contentHeight the base class computed.
        return (short)(this.contentHeight + 28);
    }

    @Override
    public final short getViewTop() {
        return 31;
    }

    public HudPanel(StateNode stateNode, RouteGrid routeGrid) {
        super(stateNode, routeGrid);
        this.hideUnknown = false;
    }

    @Override
    public final void setTokenState(int phase) {
        // Only the token at index currentValue changes phase.
        this.playerTokens[this.currentValue].setPhase(phase);
    }

    @Override
    public final void onPaintOverlay() {
    }

    @Override
    public final int getRowHint(int token) {
        return this.useLiveData ? ((ClueSession)clue.appState.session).state.stage.columnOf(token, 0) : this.playerTokens[token].selectedA - 1;
    }

    @Override
    public final int getColumnHint(int token) {
        return this.useLiveData ? ((ClueSession)clue.appState.session).state.stage.rowOf(token, 0) : this.playerTokens[token].selectedB - 1;
    }
}

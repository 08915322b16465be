public final class HudPanel
extends BoardBase {

    public boolean useLiveData = true;

    /**
     * Moves the anchor by (80, 124) before the base layout runs, then turns the board view off.
     */
    public final void refreshLayout() {
        this.anchor.setPos((short)(this.anchor.posX + 80), (short)(this.anchor.posY + 124));
        super.refreshLayout();
        this.boardView.setActive(false);
    }

    @Override
    public final short getLeftMargin() {
        return 0;
    }

    @Override
    public final short getWidth() {
        return 551;
    }

    @Override
    public final short getTopOffset() {
        // The top offset comes from view.posX, not posY.
        return (short)(this.view.x - 40);
    }

    @Override
    public final short getBottomOffset() {
        // 62 plus one 31-pixel row above view.posY; a posY of 200 gives 107.
        return (short)(this.view.y - 62 - 31);
    }

    @Override
    public final short getBaseY() {
        return (short)(this.originY + 28);
    }

    @Override
    public final short getRowHeight() {
        return 31;
    }

    public HudPanel(StateNode stateNode, RouteGrid routeGrid) {
        super(stateNode, routeGrid);
        this.visible = false;
    }

    @Override
    public final void selectItem(int n) {
        this.slots[this.selectedIndex].setPhase(n);
    }

    @Override
    public final void onDetach() {
    }

    @Override
    public final int getRangeStart(int n) {
        // With useLiveData, the value comes from the session layout; otherwise selectedA - 1 turns
        // the slot's 1-based choice into a 0-based one.
        return this.useLiveData ? ((GameScreen6)clue.appState.resources).state.layout.rangeStart(n, 0) : this.slots[n].selectedA - 1;
    }

    @Override
    public final int getRangeEnd(int n) {
        return this.useLiveData ? ((GameScreen6)clue.appState.resources).state.layout.rangeEnd(n, 0) : this.slots[n].selectedB - 1;
    }
}

/**
 * Scene that fetches resource 1015839 into host in prepare, then in load reads six panels, each
 * with two tiles, from the host state. That state is laid out in groups of three values: a panel,
 * then its two tiles. hasView reports the host's readiness instead of a view.
 */
public final class BoardScene extends BaseScene {
  private DataBlock[] tiles;
  private StateCopier[] panels;

  public BoardScene(final StateNode parent) {
    super(parent);
    this.panels = null;
    this.tiles = null;
  }

  /**
   * Empty on purpose, so nothing is attached to the parent group.
   */
  public final void attach(final Group group) {}

  public final void release() {
    this.panels = null;
    this.tiles = null;
    super.release();
    ResourceCache.release(this.host);
  }

  public final void prepare() {
    super.prepare();
    this.host = ResourceCache.fetch(1015839);
    this.panels = new StateCopier[6];
    for (int i = 0; i < this.panels.length; ++i) {
      this.panels[i] = null;
    }
    this.tiles = new DataBlock[12];
    for (int i = 0; i < this.tiles.length; ++i) {
      this.tiles[i] = null;
    } 
  }

  public final boolean hasView() {
    return this.host.isReady();
  }

  public final void load() {
    super.load();
    for (int i = 0; i < 6; ++i) {
      this.panels[i] = (StateCopier)this.host.state.getValue(0 + i * 3);
      for (int j = 0; j < 2; ++j) {
        // Example: i=2, j=1 reads value 2*3+1+1=8 into tiles[5].
        this.tiles[(i << 1) + j] = (DataBlock)this.host.state.getValue(0 + i * 3 + j + 1);
      } 
    } 
  }

  public final ImageSource getCell(final int index, final int variant) {
    // An index of -1, or 6 and above, gives null; variant picks one of the panel's two tiles.
    if (index == -1 || index >= 6) {
      return null;
    }
    final StateCopier state = this.panels[index];
    // The chosen tile is rendered into the panel before the panel is returned.
    state.render(this.tiles[(index << 1) + variant]);
    return state;
  }
}

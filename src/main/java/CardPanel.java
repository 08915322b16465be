public final class CardPanel extends TimedScene {
  public final void linkTargets() {
    super.linkTargets();
    // This runs after the parent has linked, so the cells are laid out against targets that
    // already exist.
    GridLayout.layoutCells(this.sceneController, 0, this.lastIndex);
    ((SceneNode)this.context.getValue(5)).attach(null);
  }

  public CardPanel(int kind, int resourceKey) {
    // kind is not used; the scene kind is always 13, whatever kind is passed.
    super(13, resourceKey, false);
  }
}

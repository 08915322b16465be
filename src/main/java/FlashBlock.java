/**
 * Timed scene that, after the base linking, lays out grid cells 0 through lastIndex through its
 * scene controller.
 */
public final class FlashBlock extends TimedScene
{
  public final void linkTargets()
  {
    super.linkTargets();
    GridLayout.layoutCells(sceneController, 0, lastIndex);
  }

  public FlashBlock(int kind, int resourceKey)
  {
    super(0x11, resourceKey, true);
  }
}

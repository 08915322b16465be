/**
 * The high-score panel of the options menu; the back key returns to the menu.
 */
final class HighScoreScreen extends MenuPanel
{
 /**
  * Any key other than the secondary key is ignored here.
  */
 public final void onKeyPressed(int key)
 {
  // No high-score table is kept, so this panel shows only the background.
  if (GameMain.instance2.isSecondaryKey(key)) GameMain.instance2.screenStack.popMode();
 }
}

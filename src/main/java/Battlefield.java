/**
 * The in-game HUD (bottom bar, message box, spinner, panels). Only what the dialog screens use is
 * here so far.
 */
final class Battlefield
{
 /** Draws the HUD. */
 final void draw(GraphicsWrapper g)
 {
  // TODO RaceScene, BattleScreen (pending): the HUD's bar, message box and spinner are drawn from
  // the state the board scenes give it; none of it exists yet.
 }

 /** A framed panel over the board; style 0 is the dialog panel. */
 final void drawPanel(GraphicsWrapper g, int x, int y, int w, int h, int style)
 {
  g.setColor(GraphicsWrapper.rgb(230, 230, 230));
  g.fillRect(x, y, w, h);
  g.setColor(GraphicsWrapper.rgb(128, 128, 128));
  g.drawRect(x, y, w - 1, h - 1);
 }
}

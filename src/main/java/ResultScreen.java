/*
 * Draws the title and winner lines centred, then one row per ranked player in ranking order: the
 * player's picture, "rank. name", and below that scores[i], which pairs with ranking[i]. Callers
 * fill count, ranking, scores, hud, background, title and winnerText before the screen shows. Fire
 * unlocks the HUD and pops the screen.
 */
import javax.microedition.lcdui.Canvas;

/** The final ranking: each player's score, best first, over the HUD; a key goes back. */
final class ResultScreen extends Screen
{
 int count;
 GameHud hud;
 PlayerState[] cars;
 int[] scores = new int[4];
 PlayerState[] ranking = new PlayerState[4];
 Picture background;
 GameString title;
 GameString winnerText;

 private GameString line = new GameString();

 public final void onActivate()
 {
  GameMain.instance2.setPrimaryIcon(0);
  GameMain.instance2.setPrimaryVisible(true);
  GameMain.instance2.setSecondaryVisible(false);
 }

 public final void onDeactivate()
 {
  GameMain.instance2.setPrimaryVisible(false);
 }

 public final void onDraw(GraphicsWrapper g)
 {
  MenuPanel.drawScreen(g, background, 0xF8FCFC);
  hud.draw(g);
  BitmapFont big = GameMain.instance2.currentFont();
  BitmapFont small = GameMain.instance2.smallFont;
  int y = 60;
  big.alignment = 2;
  big.drawLine(g, title.toSdkString(), 180, y);
  // Two line pitches leave a blank line between the title and the winner line.
  y += 2 * big.linePitch;
  big.drawLine(g, winnerText.toSdkString(), 180, y);
  big.alignment = 0;
  y += 2 * big.linePitch;
  for (int i = 0; i < count; i++)
  {
   PlayerState c = ranking[i];
   // Only the first row passes true, marking first place.
   c.paint(g, 30, y, i == 0, false);
   line.setText("");
   line.appendInt(i + 1);
   line.append2(". ");
   line.appendNative(c.name);
   g.setColor(0);
   small.drawLine(g, line.toSdkString(), 40 + c.getPaddedWidth(), y);
   line.setText("");
   GameHud.appendNumber(scores[i], line);
   small.drawLine(g, line.toSdkString(), 40 + c.getPaddedWidth(), y + small.linePitch);
   // Rows step down by the picture's padded height plus 12.
   y += c.getPaddedHeight() + 12;
  }
 }

 public final void onKeyPressed(int key)
 {
  if (GameMain.instance2.isPrimaryKey(key) || key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5)
  {
   hud.setLocked(false);
   GameMain.instance2.screenStack.popMode();
  }
 }
}

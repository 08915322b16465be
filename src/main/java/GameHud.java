import javax.microedition.lcdui.Canvas;

/**
 * The in-game HUD: the bottom bar with the active player and the spinner, the players' panel at
 * the top, the message box above the bar, the money animation, a number ball (showBall, for the
 * number screens), the retirement animation and the value editor of the debug mode. The board
 * scenes, the dialogs and the card screens draw it under their own panels.
 */
final class GameHud
{
 /**
  * The layout assumes a 360 by 640 screen: the bar is the bottom 96 pixels, so its top is at 544.
  */
 private static final int BAR = 96;
 private static final int PANEL = 34;
 private static final int BALL = 40;

 /** The deck a sold starter home goes back to. */
 Pile pile;

 /** The debug value editor: which value is edited, and the four values. */
 boolean editFirst;
 boolean editSecond;
 boolean editThird;
 boolean editFourth;
 int valueFirst;
 int valueSecond;
 int valueThird;
 int valueFourth;
 private boolean editing;

 private PlayerState active;
 private PlayerState opponent;
 private PlayerState[] players;
 private boolean locked;
 private boolean panelOpen;
 private boolean hidden;
 private boolean trial;

 private LineLayout message;
 private BitmapFont messageFont;
 private Timer messageTimer = new Timer();
 private int messageMs;

 /**
  * Only values above 0 are drawn; 0 and -1 leave the spinner box empty.
  */
 private int spinValue = -1;
 private boolean spinnerShown;

 /** The money animation: the shown amount runs from moneyFrom to moneyTo. */
 private PlayerState moneyOwner;
 private int moneyFrom;
 private int moneyTo;
 private Timer moneyTimer = new Timer();
 private static final int MONEY_MS = 1200;

 /**
  * -2 means no ball is pending. draw sets it back after one frame, so showBall has to be called
  * again for each frame that shows the ball.
  */
 private int item = -2;
 private int itemX;
 private int itemY;

 private Timer introTimer = new Timer();
 private int introMs;
 private boolean introRunning;
 private boolean introReward;

 private GameString text = new GameString();

 /**
  * Back to a plain bar: no message, panel, animation or editor. The players shown stay (the pause
  * menu resets the bar on its way back to the game; RetirementScreen clears them itself).
  */
 final void reset()
 {
  message = null;
  panelOpen = false;
  hidden = false;
  locked = false;
  spinnerShown = false;
  moneyOwner = null;
  editing = false;
  introRunning = false;
 }

 /** Per frame: closes a timed message. */
 final void update()
 {
  // A message shown with ms -1 never closes here, even if messageTimer was left done by an earlier
  // timed message.
  if (message != null && messageMs >= 0 && messageTimer.isDone()) message = null;
 }

 /** The cars of the game, for the panel. */
 final void setPlayers(PlayerState[] cars)
 {
  players = cars;
 }

 final void setActive(PlayerState player)
 {
  active = player;
 }

 final void setOpponent(PlayerState player)
 {
  opponent = player;
 }

 /** A locked HUD (the human has won) draws the panel in gold. */
 final void setLocked(boolean on)
 {
  locked = on;
 }

 final void focus(PlayerState player)
 {
  focus(player, false);
 }

 /** Makes player the active one; with panel set the players' panel opens too. */
 final void focus(PlayerState player, boolean panel)
 {
  active = player;
  if (panel) panelOpen = true;
 }

 /** Shows text in the message box; it closes after ms milliseconds, or stays when ms is -1. */
 final void showMessage(int style, Text text, BitmapFont font, int ms)
 {
  messageFont = font;
  message = new LineLayout();
  message.setSource(text);
  // A width of 300 plus the 24 pixels of padding gives a box of at most 324 pixels, which fits the
  // 360-pixel screen.
  message.measure(font, 300);
  messageMs = ms;
  // With ms -1 the timer is not started; update and pointerPressed only look at it when messageMs
  // is 0 or above.
  if (ms >= 0) messageTimer.start(ms);
 }

 final void closeMessage()
 {
  message = null;
 }

 final void openPanel()
 {
  panelOpen = true;
 }

 final void closePanel()
 {
  panelOpen = false;
 }

 /** Hides the bar and the message; the panel stays as it is. */
 final void hideAll()
 {
  hidden = true;
  message = null;
  spinnerShown = false;
 }

 /** The spinner over the bar shows value; -1 as second value keeps it until the next spin. */
 final void showSpinner(int value, int ms)
 {
  // ms is not used; the spinner stays until closeOverlay, hideAll or reset.
  spinValue = value;
  spinnerShown = true;
 }

 final boolean hasOverlay()
 {
  return spinnerShown;
 }

 final void closeOverlay()
 {
  spinnerShown = false;
 }

 final void showTrial()
 {
  trial = true;
 }

 final void hideTrial()
 {
  trial = false;
 }

 final void closeTrial()
 {
  trial = false;
  hidden = false;
 }

 /** Opens the value editor on its first value. */
 final void openEditor()
 {
  editing = true;
  editFirst = true;
  editSecond = false;
  editThird = false;
  editFourth = false;
 }

 /** True when no money animation runs. */
 final boolean isIdle()
 {
  // With no money animation ever started, moneyOwner is null and this is true.
  return moneyOwner == null || moneyTimer.isDone();
 }

 /** The cash sound of a money move. */
 final void beginMove()
 {
  GameMain.instance2.getOptions().playSound(11);
 }

 /** Animates player's shown cash from from to to (down when decrease is set). */
 final void moveUnit(boolean decrease, int from, PlayerState player, int to)
 {
  moneyOwner = player;
  moneyFrom = from;
  moneyTo = to;
  moneyTimer.start(MONEY_MS);
 }

 /**
  * Pays amount to the player at index; with fromAll set each other player pays it, otherwise the
  * bank does. Returns how long the money animation runs.
  */
 final int award(int amount, int index, PlayerState[] cars, int count, boolean fromAll)
 {
  PlayerState player = cars[index];
  // With fromAll, total counts only the other non-null cars among the first count. For example,
  // amount 5,000 with four cars gives 15,000.
  int total = amount;
  if (fromAll)
  {
   total = 0;
   for (int i = 0; i < count; i++)
   {
    if (i != index && cars[i] != null)
    {
     // The payers' cash drops at once; only the receiver's change is animated.
     cars[i].addCash(-amount);
     total += amount;
    }
   }
  }
  beginMove();
  // This must run before addCash so that the animation starts from the old fund.
  moveUnit(false, player.fund, player, player.fund + total);
  player.addCash(total);
  // The 1200 ms animation plus one more second before the caller goes on.
  return MONEY_MS + 1000;
 }

 /** Keys reach the HUD only while the editor is open: '#' closes it. */
 final void keyPressed(int key)
 {
  // '#' is the only key handled here, and only while the editor is open. The game's editorOpen
  // flag is cleared with it.
  if (editing && key == Canvas.KEY_POUND)
  {
   editing = false;
   GameMain.instance2.editorOpen = false;
  }
 }

 /** A tap (at x) skips a message that closes by itself. */
 final void pointerPressed(int x)
 {
  // Messages shown with ms -1 are not skipped by a tap.
  if (message != null && messageMs >= 0) message = null;
 }

 final int barHeight()
 {
  return hidden ? 0 : BAR;
 }

 /** The left margin of player entries in lists. */
 final int getMargin()
 {
  return 12;
 }

 /** The message margin (index 0) and the top of the text (index 1) of the player screens. */
 static void fillLayoutSize(int[] size)
 {
  size[0] = 12;
  size[1] = 12;
 }

 /** The number ball's size. */
 final int getWidth()
 {
  return BALL;
 }

 final int getHeight()
 {
  return BALL;
 }

 /** The next draw shows only the number ball of number (-1: an empty ball) centred at (x, y). */
 final void showBall(int number, int x, int y)
 {
  item = number;
  itemX = x;
  itemY = y;
 }

 /** Money as "$12,345" into out (replacing its text). */
 static void formatValue(int amount, GameString out)
 {
  out.setText("");
  appendNumber(amount, out);
 }

 /** Appends money as "$12,345" to out. */
 static void appendNumber(int amount, GameString out)
 {
  if (amount < 0)
  {
   out.append2("-");
   amount = -amount;
  }
  out.append2("$");
  String digits = Integer.toString(amount);
  for (int i = 0; i < digits.length(); i++)
  {
   // A comma goes before each group of three remaining digits. 12345 gives "$12,345" and -1500
   // gives "-$1,500".
   if (i > 0 && (digits.length() - i) % 3 == 0) out.append2(",");
   out.append2(digits.substring(i, i + 1));
  }
 }

 /** The retirement animation: a bar of coins fills over ms milliseconds; reward lights it gold. */
 final void start(int ms, boolean reward)
 {
  introMs = ms;
  introReward = reward;
  introRunning = true;
  introTimer.start(ms);
 }

 final void freeze()
 {
  introTimer.pause();
 }

 final void finish()
 {
  introRunning = false;
  hidden = false;
 }

 /** The top of the retirement animation; texts go below it. */
 final int getTop()
 {
  return 200;
 }

 final void clearEffects()
 {
  moneyOwner = null;
 }

 final void clearEvents()
 {
  message = null;
  panelOpen = false;
 }

 /** The retirement animation starts empty. */
 final void centerView()
 {
  introTimer.start(0);
 }

 /** The shown cash of player: the animated amount while its money animation runs. */
 private int shownCash(PlayerState player)
 {
  if (player != moneyOwner || moneyTimer.isDone()) return player.fund;
  int t = moneyTimer.getElapsed();
  // The long keeps the product of the difference and up to 1200 ms from overflowing. From 10,000
  // to 30,000 at 600 ms it shows 20,000.
  return moneyFrom + (int) ((long) (moneyTo - moneyFrom) * t / MONEY_MS);
 }

 /** Draws the HUD (or only the number ball after showBall). */
 final void draw(GraphicsWrapper g)
 {
  // A pending ball replaces the whole HUD for this one frame.
  if (item != -2)
  {
   drawBall(g);
   item = -2;
   return;
  }
  BitmapFont small = GameMain.instance2.smallFont;
  BitmapFont big = GameMain.instance2.currentFont();
  // Drawing order is the layer order: intro, panel, bar, then editor, with the message on top.
  if (introRunning) drawIntro(g, big);
  if (panelOpen && players != null) drawPlayersPanel(g, small);
  if (!hidden)
  {
   int top = 640 - BAR;
   drawPanel(g, 0, top, 360, BAR, 1);
   if (active != null)
   {
    drawUnit(g, 8, top + 8, active, true);
   }
   if (spinnerShown)
   {
    g.setColor(GraphicsWrapper.rgb(255, 255, 255));
    g.fillRect(300, top + 10, 48, 48);
    g.setColor(0);
    g.drawRect(300, top + 10, 47, 47);
    if (spinValue > 0)
    {
     text.setText("");
     text.appendInt(spinValue);
     // The fonts are shared, so each change of alignment is set back to 0 after the line is drawn.
     big.alignment = 2;
     big.drawLine(g, text.toSdkString(), 324, top + 22);
     big.alignment = 0;
    }
   }
   if (trial)
   {
    g.setColor(GraphicsWrapper.rgb(255, 200, 0));
    g.fillRect(0, top - 4, 360, 4);
   }
  }
  if (editing) drawEditor(g, small);
  if (message != null)
  {
   int w = message.width + 24;
   int h = message.height + 16;
   // The box sits 8 pixels above the bar, or above the screen's bottom edge while the bar is
   // hidden.
   int y = 640 - barHeight() - h - 8;
   drawPanel(g, (360 - w) / 2, y, w, h, 0);
   messageFont.alignment = 2;
   messageFont.drawText(g, message, 180, y + 8);
   messageFont.alignment = 0;
  }
 }

 /** A player entry: portrait, name, cash and career (focused draws the portrait frame). */
 final void drawUnit(GraphicsWrapper g, int x, int y, PlayerState player, boolean focused)
 {
  BitmapFont small = GameMain.instance2.smallFont;
  player.paint(g, x, y, focused, true);
  int tx = x + player.getPaddedWidth() + 8;
  g.setColor(0);
  small.drawLine(g, player.name, tx, y);
  text.setText("");
  appendNumber(shownCash(player), text);
  small.drawLine(g, text.toSdkString(), tx, y + small.linePitch);
  if (player.rank != null)
  {
   small.drawLine(g, player.rank.cardType, tx, y + 2 * small.linePitch);
  }
  if (player.bankruptcies > 0)
  {
   // one loan of 20,000 per bankruptcy, owed back as 25,000
   text.setText("");
   // Two bankruptcies show as "-$50,000".
   appendNumber(-25000 * player.bankruptcies, text);
   small.drawLine(g, text.toSdkString(), tx, y + 3 * small.linePitch);
  }
 }

 private void drawPlayersPanel(GraphicsWrapper g, BitmapFont small)
 {
  drawPanel(g, 0, 0, 360, PANEL, 1);
  if (locked)
  {
   g.setColor(GraphicsWrapper.rgb(255, 200, 0));
   g.drawRect(0, 0, 359, PANEL - 1);
   g.drawRect(1, 1, 357, PANEL - 3);
  }
  int n = 0;
  for (int i = 0; i < players.length; i++)
  {
   if (players[i] != null) n++;
  }
  // With no players the panel stays empty. This also keeps the width below from dividing by zero.
  if (n == 0) return;
  // The panel is split evenly, for example 90 pixels each for four players. Any remainder pixels
  // stay empty on the right.
  int w = 360 / n;
  int x = 0;
  for (int i = 0; i < players.length; i++)
  {
   PlayerState p = players[i];
   if (p == null) continue;
   g.setColor(teamColor(p.team));
   g.fillRect(x + 4, 6, 10, 10);
   if (p == active)
   {
    g.setColor(0);
    g.drawRect(x + 1, 1, w - 3, PANEL - 3);
   }
   g.setColor(0);
   small.drawLine(g, p.name, x + 18, 2);
   text.setText("");
   appendNumber(shownCash(p), text);
   small.drawLine(g, text.toSdkString(), x + 4, 2 + small.linePitch);
   x += w;
  }
 }

 private void drawBall(GraphicsWrapper g)
 {
  int x = itemX - BALL / 2;
  int y = itemY - BALL / 2;
  g.setColor(GraphicsWrapper.rgb(255, 255, 255));
  g.fillRect(x, y, BALL, BALL);
  g.setColor(0);
  g.drawRect(x, y, BALL - 1, BALL - 1);
  if (item >= 0)
  {
   BitmapFont big = GameMain.instance2.currentFont();
   text.setText("");
   text.appendInt(item);
   big.alignment = 2;
   big.drawLine(g, text.toSdkString(), itemX, y + (BALL - big.linePitch) / 2);
   big.alignment = 0;
  }
 }

 private void drawIntro(GraphicsWrapper g, BitmapFont big)
 {
  int t = introTimer.getElapsed();
  // Clamped, so the bar never grows past its frame once the time is up.
  if (t > introMs) t = introMs;
  // A duration of 0 draws an empty bar instead of dividing by zero. For 3000 ms, 1500 ms in gives
  // 150 of 300 pixels.
  int w = introMs == 0 ? 0 : 300 * t / introMs;
  g.setColor(introReward ? GraphicsWrapper.rgb(255, 200, 0) : GraphicsWrapper.rgb(0, 160, 0));
  g.fillRect(30, getTop() - 40, w, 24);
  g.setColor(0);
  g.drawRect(30, getTop() - 40, 299, 23);
 }

 private void drawEditor(GraphicsWrapper g, BitmapFont small)
 {
  drawPanel(g, 20, 60, 320, 4 * small.linePitch + 16, 0);
  int[] values = { valueFirst, valueSecond, valueThird, valueFourth };
  boolean[] on = { editFirst, editSecond, editThird, editFourth };
  for (int i = 0; i < 4; i++)
  {
   text.setText(on[i] ? "> " : "  ");
   text.appendInt(values[i]);
   g.setColor(0);
   small.drawLine(g, text.toSdkString(), 30, 68 + i * small.linePitch);
  }
 }

 static int teamColor(int team)
 {
  switch (team)
  {
   case 0: return GraphicsWrapper.rgb(245, 0, 31);
   case 1: return GraphicsWrapper.rgb(255, 218, 48);
   case 2: return GraphicsWrapper.rgb(0, 125, 228);
   // Team 3 and any higher team are drawn in green.
   default: return GraphicsWrapper.rgb(0, 255, 0);
  }
 }

 /** A framed panel over the board; style 0 is the dialog panel, 1 the bar. */
 final void drawPanel(GraphicsWrapper g, int x, int y, int w, int h, int style)
 {
  g.setColor(style == 1 ? GraphicsWrapper.rgb(200, 220, 240) : GraphicsWrapper.rgb(230, 230, 230));
  g.fillRect(x, y, w, h);
  g.setColor(GraphicsWrapper.rgb(128, 128, 128));
  g.drawRect(x, y, w - 1, h - 1);
 }
}

/*
 * The screen works in two phases, switched by choosingCount: first one of three toggle buttons
 * sets the number of players, then each player in turn moves a cursor over the untaken slots and
 * fires to claim one. When every player has claimed a slot, it sets ended and pops with
 * selectedIndex 0; the back key pops at any time with -1. Callers set participants, sprites,
 * slotCount, text, queue and choosingCount before it shows, and reset does not clear taken.
 */
import javax.microedition.lcdui.Canvas;

/**
 * The practice game's lineup: how many cars (buttons 2, 3, 4), then each car's colour in turn
 * order. The picks go to queue: keys are the colours, counts the characters, size the cars.
 */
final class PracticeLineupScreen extends Screen
{
 GameHud hud;
 int turnIndex;
 PlayerState[] participants = new PlayerState[4];
 Picture[] sprites = new Picture[4];
 boolean ended;
 int round;
 GameString text = new GameString();
 int lives;
 ToggleButton[] buttons = new ToggleButton[3];
 Histogram queue;
 boolean choosingCount;
 int slotCount;
 int[] taken = new int[4];
 int[] picks = new int[4];

 private int cursor;
 private int players;

 /** New buttons 2, 3 and 4, and no pick yet. */
 final void reset()
 {
  BitmapFont f = GameMain.instance2.smallFont;
  // Seven '3' glyphs give one width shared by all three buttons, centred on the 360-pixel screen
  // by (360 - w) / 2.
  int w = f.measure(new Text("3333333"));
  int y = 260;
  for (int i = 0; i < 3; i++)
  {
   buttons[i] = new ToggleButton();
   buttons[i].init(new Text(Integer.toString(i + 2)), w, f);
   buttons[i].setOrigin((360 - w) / 2, y);
   // Each button sits 20 pixels below the image of the one above.
   y += buttons[i].offImage.getHeight() + 20;
  }
  turnIndex = 0;
  cursor = 0;
 }

 public final void onActivate()
 {
  GameMain.instance2.setPrimaryIcon(0);
  GameMain.instance2.setPrimaryVisible(true);
  GameMain.instance2.setSecondaryIcon(2);
  GameMain.instance2.setSecondaryVisible(true);
 }

 public final void onDeactivate()
 {
  GameMain.instance2.setPrimaryVisible(false);
  GameMain.instance2.setSecondaryVisible(false);
 }

 public final void onDraw(GraphicsWrapper g)
 {
  MenuPanel.drawScreen(g, null, 0xF8FCFC);
  BitmapFont f = GameMain.instance2.smallFont;
  f.alignment = 2;
  // The question while the number of players is picked, then the name of the player picking a car.
  f.drawLine(g, choosingCount ? text.toSdkString() : participants[turnIndex].name, 180, 40);
  f.alignment = 0;
  if (choosingCount)
  {
   for (int i = 0; i < 3; i++) buttons[i].paint(g);
   return;
  }
  for (int i = 0; i < slotCount; i++)
  {
   // Claimed slots drop out of the row; slots are 80 pixels apart, starting at x 30.
   if (taken[i] != 0) continue;
   int x = 30 + 80 * i;
   sprites[i].draw(g, x, 300);
   if (i == cursor)
   {
    g.setColor(0);
    // The frame lies 4 pixels outside the sprite on every side.
    g.drawRect(x - 4, 296, sprites[i].getWidth() + 7, sprites[i].getHeight() + 7);
   }
  }
 }

 public final void onKeyPressed(int key)
 {
  GameMain game = GameMain.instance2;
  if (game.isSecondaryKey(key))
  {
   game.selectedIndex = -1;
   game.screenStack.popMode();
   return;
  }
  boolean fire = key == game.fireKey || key == Canvas.KEY_NUM5 || game.isPrimaryKey(key);
  if (choosingCount)
  {
   int pressed = 0;
   // The last pressed button is the current choice; when none is pressed, the choice starts at
   // button 0.
   for (int i = 0; i < 3; i++) if (buttons[i].pressed) pressed = i;
   buttons[pressed].pressed = false;
   // Adding 2 modulo 3 steps up with wrap, so from button 0 it goes to button 2.
   if (key == Canvas.UP || key == Canvas.KEY_NUM2) pressed = (pressed + 2) % 3;
   if (key == Canvas.DOWN || key == Canvas.KEY_NUM8) pressed = (pressed + 1) % 3;
   buttons[pressed].pressed = true;
   if (fire)
   {
    // Button i stands for i + 2 players, so button 0 gives 2.
    players = pressed + 2;
    choosingCount = false;
    cursor = 0;
   }
   return;
  }
  if (key == Canvas.LEFT || key == Canvas.KEY_NUM4 || key == Canvas.RIGHT || key == Canvas.KEY_NUM6)
  {
   // Stepping by slotCount - 1 modulo slotCount moves one slot left with wrap: with 4 slots, 0
   // goes to 3. The loop skips taken slots, so it relies on at least one slot being free.
   int step = (key == Canvas.LEFT || key == Canvas.KEY_NUM4) ? slotCount - 1 : 1;
   do
   {
    cursor = (cursor + step) % slotCount;
   }
   while (taken[cursor] != 0);
  }
  if (fire)
  {
   taken[cursor] = 1;
   queue.keys[turnIndex] = cursor;
   // keys gets the claimed slot and counts the turn number.
   queue.counts[turnIndex] = turnIndex;
   picks[turnIndex] = cursor;
   turnIndex++;
   // size follows the number of picks made so far.
   queue.size = turnIndex;
   if (turnIndex >= players)
   {
    ended = true;
    game.selectedIndex = 0;
    game.screenStack.popMode();
    return;
   }
   while (taken[cursor] != 0) cursor = (cursor + 1) % slotCount;
  }
 }
}

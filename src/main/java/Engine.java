import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Engine base and the game's Canvas: the MIDlet's thread calls init once, then tick and a repaint
 * per frame. Keys are queued by the event thread and handed to the screen stack in tick; paint
 * draws the current screen. Frames, key handling, pause and shutdown all hold renderLock.
 */
public abstract class Engine extends Canvas
{
 /**
  * Shared by the key event thread and the game thread.
  */
 static final Object renderLock = new Object();

 /**
  * 1 is a request, raised by an interruption (pause), for the game screen to open its pause menu.
  */
 static int pauseRequest;

 private static Engine instance;
 private static String fatalMessage;

 /** The Canvas that shows the game; FGApp repaints it. */
 Object screen;
 boolean quit;
 boolean painting;

 /** Key value screens receive for the fire/select key. */
 int fireKey = FIRE;

 Display display;
 ModeStack screenStack;

 private ObjectList timers = new ObjectList();
 private GraphicsWrapper graphics = new GraphicsWrapper();
 /**
  * Holds up to 16 keys per frame; keys beyond that are dropped when queued.
  */
 private int[] keyQueue = new int[16];
 /** Set for a queued key that was released rather than pressed. */
 private boolean[] releaseQueue = new boolean[16];
 private int keyCount;
 private long lastFrame;
 private int frameMs;

 Engine()
 {
  instance = this;
  screen = this;
  setFullScreenMode(true);
 }

 static Engine getInstance()
 {
  return instance;
 }

 /** Reports an error the game cannot recover from; the first message is kept for fail(). */
 static void fatal(String message)
 {
  System.out.println("FATAL: " + message);
  if (fatalMessage == null) fatalMessage = message;
 }

 /** A JAD property of the running MIDlet, or null. */
 static String readProperty(String key)
 {
  return FGApp.instance.getAppProperty(key);
 }

 /** Every started Timer registers here, so an interruption can pause them all. */
 final ObjectList getTimers()
 {
  return timers;
 }

 /** Sets up the game: display, fonts, images, screen stack and the first screen. */
 abstract void init();

 void showCanvas()
 {
  display = Display.getDisplay(FGApp.instance);
  display.setCurrent(this);
 }

 /** One frame of game logic: queued keys, pending screen changes, then the screen's update. */
 void tick()
 {
  synchronized (renderLock)
  {
   long now = System.currentTimeMillis();
   // The first frame, and any frame after lastFrame is cleared, reports 0 ms.
   frameMs = lastFrame == 0 ? 0 : (int) (now - lastFrame);
   lastFrame = now;
   // Pending screen changes are applied before the keys and again after each one, so every key
   // reaches the screen left by the previous key.
   screenStack.processPending();
   for (int i = 0; i < keyCount; i++)
   {
    // Releases go straight to the current mode, while presses go through the stack's dispatch.
    if (!releaseQueue[i]) screenStack.dispatch(keyQueue[i]);
    else if (screenStack.currentMode() != null) screenStack.currentMode().onKeyReleased(keyQueue[i]);
    screenStack.processPending();
   }
   keyCount = 0;
   Screen current = screenStack.currentMode();
   if (current != null) current.onTick();
  }
 }

 /** Milliseconds between the last two frames. */
 final int frameTime()
 {
  return frameMs;
 }

 /** The next frame counts from now. */
 final void resetFrameTime()
 {
  lastFrame = System.currentTimeMillis();
 }

 /** Drops keys that were pressed but not yet handed to a screen. */
 final void clearKeys()
 {
  synchronized (renderLock)
  {
   keyCount = 0;
  }
 }

 void pause()
 {
  // Set without renderLock; the game screen picks the request up on its own.
  pauseRequest = 1;
  for (int i = 0; i < timers.size(); i++)
  {
   ((Timer) timers.get(i)).pause();
  }
 }

 void resume()
 {
  for (int i = 0; i < timers.size(); i++)
  {
   ((Timer) timers.get(i)).resume();
  }
  // Showing the canvas again brings it back after the interruption.
  display.setCurrent(this);
 }

 void shutdown()
 {
  quit = true;
 }

 /** Stops the game and shows the fatal message. */
 void fail()
 {
  quit = true;
  if (display != null)
  {
   display.setCurrent(new Alert(null, fatalMessage, null, AlertType.ERROR));
  }
 }

 protected void paint(Graphics g)
 {
  synchronized (renderLock)
  {
   graphics.setGraphics(g);
   // Before init sets up the stack only the overlay is drawn.
   Screen current = screenStack == null ? null : screenStack.currentMode();
   if (current != null) current.onDraw(graphics);
   drawOverlay(graphics);
  }
 }

 /** Drawn over the current screen every frame. */
 abstract void drawOverlay(GraphicsWrapper g);

 /**
  * Digits, '*' and '#' reach the screens as their key codes, the arrows and fire as their game
  * actions (1/6/2/5 and fireKey), the soft keys as their raw codes.
  */
 protected void keyPressed(int keyCode)
 {
  queueKey(keyCode, false);
 }

 protected void keyReleased(int keyCode)
 {
  queueKey(keyCode, true);
 }

 private void queueKey(int keyCode, boolean released)
 {
  int key = keyCode;
  if (!(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) && keyCode != KEY_STAR && keyCode != KEY_POUND)
  {
   int action = 0;
   try
   {
    // Codes without a game action may throw; they are then queued as their raw code.
    action = getGameAction(keyCode);
   }
   catch (Exception e)
   {
   }
   // Fire maps to fireKey; other actions replace the code with the action value.
   if (action == FIRE) key = fireKey;
   else if (action != 0) key = action;
  }
  synchronized (renderLock)
  {
   if (keyCount < keyQueue.length)
   {
    releaseQueue[keyCount] = released;
    keyQueue[keyCount++] = key;
   }
  }
 }

 protected void pointerPressed(int x, int y)
 {
  synchronized (renderLock)
  {
   Screen current = screenStack == null ? null : screenStack.currentMode();
   // Pointer presses are not queued but delivered at once, still under renderLock.
   if (current != null) current.onPointerPressed(x, y);
  }
 }
}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * The game singleton: fonts, image bank, soft keys, the profile (language and options, stored in
 * the "LIFEO" record) and the first screen.
 */
public final class GameMain extends Engine
{
 static GameMain instance2;

 /** Index of the current language; screens compare it to notice a language change. */
 static int language;

 BitmapFont smallFont;
 /** The larger font of messages and card titles. */
 BitmapFont defaultFont;
 AssetLoader imageBank;
 Picture splashImage;

 /** Soft keys: okButton is the primary (left) one, backButton the secondary (right) one. */
 SpriteDrawer okButton = new SpriteDrawer();
 private SpriteDrawer backButton = new SpriteDrawer();
 private int primaryKey = -6;
 private int secondaryKey = -7;

 /** While disabled (the logo sequence) the soft keys are not drawn. */
 MenuState menuState = new MenuState();

 /** The answer of the last dialog or menu (a choice index, -1 for none). */
 int selectedIndex;
 boolean niceBgEnabled = true;
 boolean pendingFlag;

 private ProfileManager options = new ProfileManager();

 private Random rng = new Random();
 /** The board and the HUD of the game scenes; made once and set up again by each game. */
 private GameBoard board;
 private GameHud hud;
 /** The retirement scene; the pile of its HUD takes the houses sold back. */
 RetirementScreen resultScreen;

 /** Car frames per colour (0 red, 1 yellow, 2 blue, 3 green), built once by the first game scene. */
 Picture[][] spriteFrames = new Picture[4][16];
 Picture[][] startSpriteFrames;
 Picture[][] stopSpriteFrames;
 /** The start/stop car frames are used when set. */
 boolean startStopEnabled;
 /** Set once spriteFrames are built. */
 boolean carFramesBuilt;
 boolean trialStarted;
 /** Debug: digit keys pick the spin (quickSpin, human turns) or the CPU's spin (quickPick). */
 boolean quickSpin;
 boolean quickPick;
 /** Debug: the value editor of the game scene is open. */
 boolean editorOpen;

 public GameMain()
 {
  // Set here so that the static helpers, such as clearPressedState and refresh, reach this object.
  instance2 = this;
 }

 void init()
 {
  showCanvas();
  smallFont = new BitmapFont();
  smallFont.load("font_small.png", "font_small.map");
  defaultFont = new BitmapFont();
  defaultFont.load("font_large.png", "font_large.map");
  imageBank = new AssetLoader();
  splashImage = imageBank.loadImage("splash.png");
  screenStack = new ModeStack();
  setPrimaryIcon(0);
  setSecondaryIcon(2);
  // The stored language is needed before the first screen builds its labels.
  loadGame();
  SplashScreen splash = new SplashScreen();
  splash.onEnter();
  screenStack.pushMode(splash);
 }

 /** Drops keys pressed before a screen change, so they do not reach the next screen. */
 static void clearPressedState()
 {
  instance2.clearKeys();
 }

 void drawOverlay(GraphicsWrapper g)
 {
  // The buttons' dirty flags are not checked here; draw is called on both whenever the menu is
  // enabled.
  if (!menuState.enabled) return;
  okButton.draw(g);
  backButton.draw(g);
 }

 final void setPrimaryIcon(int icon)
 {
  okButton.setTarget(imageBank.loadImage("softkey" + icon + ".png"));
  // SpriteDrawer draws half a width right of x and 3 above y: this puts the icon in the bottom
  // left corner, one pixel from the edges.
  okButton.setPosition(1 - okButton.stride / 4, 640 - okButton.limit);
 }

 final void setPrimaryVisible(boolean visible)
 {
  okButton.dirty = visible;
 }

 final void setSecondaryIcon(int icon)
 {
  backButton.setTarget(imageBank.loadImage("softkey" + icon + ".png"));
  // This mirrors the primary icon's placement into the bottom right corner.
  backButton.setPosition(359 - 3 * backButton.stride / 4, 640 - backButton.limit);
 }

 final void setSecondaryVisible(boolean visible)
 {
  backButton.dirty = visible;
 }

 final boolean isPrimaryKey(int key)
 {
  return key == primaryKey;
 }

 final boolean isSecondaryKey(int key)
 {
  return key == secondaryKey;
 }

 final ProfileManager getOptions()
 {
  return options;
 }

 final void setLanguage(int index)
 {
  language = index;
  Strings.setLanguage(index);
 }

 /** Reads the "LIFEO" record: language, then the options. False when there is none. */
 final boolean loadGame()
 {
  if (!RmsStorage.storeExists("LIFEO")) return false;
  ByteBuf record = RmsStorage.loadRecord("LIFEO");
  // An empty record counts as no saved profile.
  if (record.bytes.length == 0) return false;
  ByteArrayInputStream in = new ByteArrayInputStream(record.bytes);
  // The read order, language then options, must match the write order in saveGame.
  setLanguage(StreamUtil.readInt(in));
  options.readFrom(in);
  return true;
 }

 final void saveGame()
 {
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  // Written in the order that loadGame reads.
  StreamUtil.writeInt(out, language);
  options.writeTo(out);
  byte[] bytes = out.toByteArray();
  ByteBuf record = new ByteBuf();
  record.allocate(bytes.length);
  System.arraycopy(bytes, 0, record.bytes, 0, bytes.length);
  RmsStorage.saveRecord("LIFEO", record);
 }

 /** Starts a game from the main menu: a saved one when load is set, in practice mode when practice is. */
 final void beginTransition(boolean load, boolean practice)
 {
  RaceScene.preload(imageBank);
  PageCarousel.loadImages(imageBank);
  MoveDialog.loadImages(imageBank);
  // Loads what the three calls above handed to the image bank, before any scene is built.
  imageBank.loadQueued();
  RaceScene scene = practice ? new PracticeScene() : new RaceScene();
  scene.initState(load);
  scene.initBoard();
  scene.loadCarSprites();
  scene.initCars();
  // This replaces the whole mode stack, so the menus do not stay beneath the game.
  screenStack.reset(scene);
 }

 /** The font of titles, messages and card texts. */
 final BitmapFont currentFont()
 {
  return defaultFont;
 }

 /** The game board, made on first use. */
 final GameBoard getBoard()
 {
  if (board == null) board = new GameBoard();
  return board;
 }

 /** The in-game HUD, made on first use, with the retirement scene that draws over it. */
 final GameHud getHud()
 {
  if (hud == null)
  {
   hud = new GameHud();
   resultScreen = new RetirementScreen();
   // The retirement scene draws with this same HUD.
   resultScreen.hud = hud;
  }
  return hud;
 }

 /** A random value 0 or above. */
 final int random()
 {
  // The shift clears the sign bit, giving 0 to Integer.MAX_VALUE, and it is never negative, not
  // even for Integer.MIN_VALUE.
  return rng.nextInt() >>> 1;
 }

 /** A random int of any sign. */
 final int nextRandom()
 {
  return rng.nextInt();
 }

 /** Freezes every timer while the pause menu is shown; the game scene resumes them. */
 final void pauseGame()
 {
  for (int i = 0; i < getTimers().size(); i++)
  {
   ((Timer) getTimers().get(i)).pause();
  }
 }

 /** Drops the time spent since the last frame, so a long setup does not show as one big step. */
 static void refresh()
 {
  instance2.resetFrameTime();
 }

 /**
  * Whether a new game runs as a trial: its HUD marks the trial and, once the cards are dealt, the
  * game waits on the trial screen until it is accepted (RaceScene state 28). This build has no
  * licence to tell otherwise, so every game is a trial.
  */
 final boolean isActiveGame()
 {
  return true;
 }

 /** Twins on the board: a long vibration. */
 final void vibrateLong()
 {
  options.vibrate(600);
 }

 /** Ends the game loop; FGApp then destroys the MIDlet. */
 final void quit()
 {
  quit = true;
 }
}

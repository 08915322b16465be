import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * The game singleton: fonts, image bank, soft keys, the profile (language and options, stored in
 * the "LIFEO" record) and the first screen.
 */
public final class GameMain extends GameCanvas2
{
 static GameMain instance2;

 /** Index of the current language; screens compare it to notice a language change. */
 static int language;

 BitmapFont smallFont;
 AssetLoader imageBank;
 Sprite3 splashImage;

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

 public GameMain()
 {
  instance2 = this;
 }

 void init()
 {
  showCanvas();
  smallFont = new BitmapFont();
  smallFont.load("font_small.png", "font_small.map");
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
  if (record.bytes.length == 0) return false;
  ByteArrayInputStream in = new ByteArrayInputStream(record.bytes);
  setLanguage(StreamUtil.readInt(in));
  options.readFrom(in);
  return true;
 }

 final void saveGame()
 {
  ByteArrayOutputStream out = new ByteArrayOutputStream();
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
  // TODO RaceScene, BattleScreen (pending): build the board scene (BattleScreen in practice),
  // initState(load) and switch the screen stack to it.
  fatal("beginTransition: no board scene yet");
  fail();
 }

 /** Ends the game loop; FGApp then destroys the MIDlet. */
 final void quit()
 {
  quit = true;
 }
}

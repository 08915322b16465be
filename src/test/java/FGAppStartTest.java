import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * FGApp in the emulator, from the MIDlet's start to its main menu and out through Exit: the first
 * start asks for the language, the second start reads it from the stored profile (LIFEO).
 */
public class FGAppStartTest {

   private static MainMenuScreen mainMenu() {
      return (MainMenuScreen) GameMain.instance2.screenStack.currentMode();
   }

   /** Answers the sound prompt with Yes, waits for the main menu, then exits through Exit's dialog. */
   private static void soundPromptToMainMenuAndExit() throws InterruptedException {
      Emulator.await("the sound prompt", FGAppScreens.on(ConfirmDialog.class), 10000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", FGAppScreens.on(MainMenuScreen.class), 15000);

      // No saved game: items 1 and 2 are hidden, so the keys step 0 -> 3 -> 4 and back.
      assertEquals(0, mainMenu().selectedIndex);
      Emulator.key(Emulator.DOWN);
      Emulator.await("item 3", new Emulator.Condition() {
         public boolean holds() { return mainMenu().selectedIndex == 3; }
      }, 5000);
      Emulator.key(Emulator.DOWN);
      Emulator.await("item 4", new Emulator.Condition() {
         public boolean holds() { return mainMenu().selectedIndex == 4; }
      }, 5000);
      Emulator.key(Emulator.UP);
      Emulator.await("item 3 again", new Emulator.Condition() {
         public boolean holds() { return mainMenu().selectedIndex == 3; }
      }, 5000);

      // Exit: the back soft key asks for confirmation; Yes ends the MIDlet.
      Emulator.key(Emulator.SOFT2);
      Emulator.await("the exit dialog", FGAppScreens.on(ConfirmDialog.class), 5000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the MIDlet's end", new Emulator.Condition() {
         // isRunning turning false shows the MIDlet ended, and quit shows the game asked for it.
         public boolean holds() { return !FGApp.instance.isRunning(); }
      }, 10000);
      assertTrue(GameMain.instance2.quit);
   }

   private static void firstStart() throws InterruptedException {
      Emulator.clearStores();
      // A device language that none of the five tables has: the game must ask.
      System.setProperty("microedition.locale", "xx");
      Emulator.start("FGApp");
      Emulator.await("the language menu", FGAppScreens.on(LanguageMenu.class), 10000);
      // The profile is written only once the language is chosen.
      assertFalse(RmsStorage.storeExists("LIFEO"));

      // The second item of the language menu: language 1.
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      soundPromptToMainMenuAndExit();
      assertEquals(1, GameMain.language);
      assertTrue(RmsStorage.storeExists("LIFEO"));
   }

   @Test
   public void firstStartAsksTheLanguageAndReachesTheMainMenu() throws InterruptedException {
      firstStart();
   }

   @Test
   public void secondStartTakesTheStoredLanguage() throws InterruptedException {
      firstStart();
      final GameMain first = GameMain.instance2;
      // Back to the default table, so only the stored profile can bring language 1 back.
      GameMain.language = 0;
      // Both the field and the string table are reset; resetting only one could let the old
      // language show through.
      Strings.setLanguage(0);

      Emulator.start("FGApp");
      Emulator.await("a new game instance", new Emulator.Condition() {
         public boolean holds() { return GameMain.instance2 != first; }
      }, 10000);
      // Straight to the sound prompt over the splash screen: no language menu on the way.
      Emulator.await("the sound prompt", FGAppScreens.on(ConfirmDialog.class), 10000);
      // The sound prompt is the second screen, right over the splash: the stored language skipped
      // the language menu.
      assertEquals(1, GameMain.instance2.screenStack.modeIndex);
      assertTrue(GameMain.instance2.screenStack.previousMode(1) instanceof SplashScreen);
      assertEquals(1, GameMain.language);
      soundPromptToMainMenuAndExit();
   }
}

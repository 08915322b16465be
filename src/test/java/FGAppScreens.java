/**
 * Test helper: FGApp's screen stack as the tests watch it, and the steps the game tests begin and
 * leave a game with.
 */
final class FGAppScreens {

   static Screen top() {
      synchronized(GameCanvas2.renderLock) {
         return GameMain.instance2.screenStack.currentMode();
      }
   }

   /** The screen on top is of this class and no change of screen is pending. */
   static Emulator.Condition on(final Class screen) {
      return new Emulator.Condition() {
         public boolean holds() {
            synchronized(GameCanvas2.renderLock) {
               ModeStack stack = GameMain.instance2 == null ? null : GameMain.instance2.screenStack;
               return stack != null && stack.pendingAction == -1 && stack.currentMode() != null
                     && stack.currentMode().getClass() == screen;
            }
         }
      };
   }

   /** A first start on an English device (the game takes language 0 without asking), sound on, to the main menu. */
   static void toMainMenu() throws InterruptedException {
      Emulator.clearStores();
      final GameMain before = GameMain.instance2;
      System.setProperty("microedition.locale", "en");
      Emulator.start("FGApp");
      Emulator.await("a new game instance", new Emulator.Condition() {
         public boolean holds() { return GameMain.instance2 != before; }
      }, 10000);
      Emulator.await("the sound prompt", on(TitleScreen.class), 10000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", on(MainMenuScreen.class), 15000);
   }

   /** Leaves a game: the pause key opens the pause menu, whose last item leaves after a Yes. */
   static void quitToMainMenu() throws InterruptedException {
      Emulator.key(Emulator.SOFT1);
      Emulator.await("the pause menu", on(PuzzleScreen.class), 5000);
      for(int i = 0; i < 4; i++) {
         Emulator.key(Emulator.DOWN);
      }
      Emulator.key(Emulator.SELECT);
      Emulator.await("the quit question", on(TitleScreen.class), 5000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", on(MainMenuScreen.class), 5000);
   }
}

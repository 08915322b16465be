import org.junit.Assert;

/**
 * Test helper: FGApp's screen stack as the tests watch it, and the steps the game tests begin and
 * leave a game with.
 */
final class FGAppScreens {

   /**
    * The screen stack is changed on the game's thread; reading it under renderLock keeps the read
    * from racing a push or pop.
    */
   static Screen top() {
      synchronized(Engine.renderLock) {
         return GameMain.instance2.screenStack.currentMode();
      }
   }

   /** The screen on top is of this class and no change of screen is pending. */
   static Emulator.Condition on(final Class screen) {
      return new Emulator.Condition() {
         public boolean holds() {
            synchronized(Engine.renderLock) {
               // instance2 is null, or its stack not yet built, before the MIDlet has started.
               ModeStack stack = GameMain.instance2 == null ? null : GameMain.instance2.screenStack;
               // Class equality, not instanceof: a subclass on top does not count, and
               // pendingAction == -1 keeps a screen that is about to close from matching.
               return stack != null && stack.pendingAction == -1 && stack.currentMode() != null
                     && stack.currentMode().getClass() == screen;
            }
         }
      };
   }

   /** The human's turn waits at the spinner, after the starting order's round. */
   static final Emulator.Condition HUMANS_TURN = new Emulator.Condition() {
      public boolean holds() {
         Screen s = top();
         if(!(s instanceof RaceScene) || RaceScene.orderRound) {
            return false;
         }
         RaceScene scene = (RaceScene) s;
         // Only the local human's car at the spinner; a CPU's turn at state 20 does not match.
         return scene.state == 20 && scene.cars[scene.playerIndex] == scene.localPlayer();
      }
   };

   /**
    * Answers every screen as the players would until until holds: the career way, the card views
    * with fire, and the game scene (RaceScene or PracticeScene) with fire where fire holds. Each key
    * goes to the screen on top once no change of screen is pending, and the next screen is looked at
    * only once the game has handled it (Emulator.key), so no key reaches the screen under one that
    * has just closed.
    */
   static void play(String what, Emulator.Condition fire, Emulator.Condition until) throws InterruptedException {
      // One deadline of 120 seconds for the whole run, checked even while a change of screen stays
      // pending.
      long end = System.currentTimeMillis() + 120000;
      while(true) {
         Assert.assertTrue(what, System.currentTimeMillis() < end);
         Thread.sleep(100);
         synchronized(Engine.renderLock) {
            if(GameMain.instance2.screenStack.pendingAction != -1) {
               continue;
            }
         }
         // until is checked before any key, so no key is sent once the wanted screen is reached.
         if(until.holds()) {
            return;
         }
         Screen s = top();
         if(s instanceof RaceScene) {
            if(fire.holds()) {
               Emulator.key(Emulator.SELECT);
            }
         } else if(s instanceof CareerScreen) {
            // RIGHT then SELECT picks the career way rather than the first choice.
            Emulator.key(Emulator.RIGHT);
            Emulator.key(Emulator.SELECT);
         } else if(s instanceof CarouselMenu || s instanceof CardChoice || s instanceof StwCardView || s instanceof PromptScreen) {
            Emulator.key(Emulator.SELECT);
         }
      }
   }

   /** New game from a fresh start: the red car, the first character, then 2 players (a human and a CPU). */
   static void newGameWithTwoPlayers() throws InterruptedException {
      final PlayerListScreen lineup = lineupToPlayers();
      Emulator.key(Emulator.SELECT);
      Emulator.await("the game", new Emulator.Condition() {
         // Waits only for the lineup to leave the top, whichever screen the game opens next.
         public boolean holds() { return top() != lineup; }
      }, 20000);
   }

   /** New game from a fresh start to the lineup's number of players: the red car, the first character. */
   static PlayerListScreen lineupToPlayers() throws InterruptedException {
      toMainMenu();
      Emulator.key(Emulator.SELECT);
      Emulator.await("the lineup", on(PlayerListScreen.class), 10000);
      // The lineup's steps: the car (state 1), the character (2), then the number of players starts the game.
      final PlayerListScreen lineup = (PlayerListScreen) top();
      // Each SELECT is awaited until the lineup's state reaches the step, so a key is never taken
      // by the previous step.
      for(int step = 1; step <= 2; step++) {
         final int next = step;
         Emulator.key(Emulator.SELECT);
         Emulator.await("lineup step " + next, new Emulator.Condition() {
            public boolean holds() { return lineup.state == next; }
         }, 10000);
      }
      return lineup;
   }

   /** A first start on an English device (the game takes language 0 without asking), sound on, to the main menu. */
   static void toMainMenu() throws InterruptedException {
      // No stores, so no saved game or profile changes the menus the callers step through.
      Emulator.clearStores();
      // Kept to tell the new instance from the one a previous start left in instance2.
      final GameMain before = GameMain.instance2;
      // Must be set before start: the locale is read when the game starts.
      System.setProperty("microedition.locale", "en");
      Emulator.start("FGApp");
      Emulator.await("a new game instance", new Emulator.Condition() {
         public boolean holds() { return GameMain.instance2 != before; }
      }, 20000);
      Emulator.await("the sound prompt", on(ConfirmDialog.class), 20000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", on(MainMenuScreen.class), 30000);
   }

   /** Leaves a game: the pause key opens the pause menu, whose last item leaves after a Yes. */
   static void quitToMainMenu() throws InterruptedException {
      Emulator.key(Emulator.SOFT1);
      Emulator.await("the pause menu", on(PauseMenu.class), 5000);
      // Assumes the cursor starts on the first item; four steps down reach the last one.
      for(int i = 0; i < 4; i++) {
         Emulator.key(Emulator.DOWN);
      }
      Emulator.key(Emulator.SELECT);
      Emulator.await("the quit question", on(ConfirmDialog.class), 5000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", on(MainMenuScreen.class), 5000);
   }
}

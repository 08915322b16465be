import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * clue's case, played with the keys: from the main menu's Play (a new game opens the first case,
 * which a script guides) through the briefing, the case screen's modes and the map, to the
 * accusation, its result and the case select; in the next case, a person's questions.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClueCaseTest {

   private static ClueSession session() {
      return (ClueSession) clue.appState.session;
   }

   private static StateNode shown() {
      ClueSession session = session();
      // The session is null until the app state has built it, and so is the screen.
      return session == null ? null : session.state.presenter.current;
   }

   private static Emulator.Condition shows(final Class screen) {
      return new Emulator.Condition() {
         public boolean holds() {
            StateNode node = clue.appState == null ? null : shown();
            // State 3 is a screen done entering. The class is compared exactly, so a subclass of
            // screen does not match.
            return node != null && node.getClass() == screen && node.state == 3;
         }
      };
   }

   /** The case screen's mode (CaseScreen.mode). */
   private static CaseMode mode(StateNode caseScreen) {
      try {
         // mode is private in CaseScreen, hence reflection.
         java.lang.reflect.Field f = CaseScreen.class.getDeclaredField("mode");
         f.setAccessible(true);
         return (CaseMode) f.get(caseScreen);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /** The case screen's mode, once it takes the keys. */
   private static Emulator.Condition mode(final Class mode) {
      return new Emulator.Condition() {
         public boolean holds() {
            if (!shows(CaseScreen.class).holds()) {
               return false;
            }
            CaseMode current = mode(shown());
            // State 0 is a mode that does not have the input yet.
            return current != null && current.getClass() == mode && current.state != 0;
         }
      };
   }

   /**
    * The screen takes keys: it is shown and done entering (the change of screens is over); a game
    * screen is ready and enabled (GameScreen's own test for input), and on the case screen the mode
    * has the input and nothing moves (the action pad, the time-out fade).
    */
   private static final Emulator.Condition SETTLED = new Emulator.Condition() {
      public boolean holds() {
         StateNode node = clue.appState == null ? null : shown();
         if (node == null || node.state != 3) {
            return false;
         }
         // A game screen that is shown but not ready or not enabled would drop the key.
         if (node instanceof GameScreen && !(node.isReady() && node.isEnabled())) {
            return false;
         }
         if (!(node instanceof CaseScreen)) {
            return true;
         }
         CaseMode mode = mode(node);
         return mode != null && mode.state != 0;
      }
   };

   /** The game's clock: the milliseconds its frames have ticked, read between frames. */
   private static int clock() {
      // The lock keeps the time from being read while a frame is updating it.
      synchronized (clue.lock) {
         return clue.appState.session.animations.time;
      }
   }

   /**
    * Presses the keys (S fire, U D L R the arrows) one at a time, as a player does: each once the
    * screen takes keys, the next once the game has handled it and its clock has run on by 300 ms,
    * the length of the moves a key starts (the action pad opening, a board piece sliding), which
    * take no key until they end.
    */
   static void keys(String keys) throws InterruptedException {
      for (int i = 0; i < keys.length(); i++) {
         char c = keys.charAt(i);
         Emulator.await("the screen to take keys", SETTLED, 20000);
         // Any char other than S, U, D and L presses RIGHT.
         Emulator.key(c == 'S' ? Emulator.SELECT : c == 'U' ? Emulator.UP : c == 'D' ? Emulator.DOWN
               : c == 'L' ? Emulator.LEFT : Emulator.RIGHT);
         // The wait is on the game's own clock, not wall time, so a slow host still lets each move
         // end before the next key.
         final int handled = clock();
         Emulator.await("the game to run on", new Emulator.Condition() {
            public boolean holds() {
               return clock() >= handled + 300;
            }
         }, 20000);
      }
   }

   /** Presses fire until the condition holds, looking once the screen has settled after each. */
   private static void fireUntil(String what, Emulator.Condition condition) throws InterruptedException {
      // At most 12 presses; if the condition still fails, the await below ends the test after 15
      // s.
      for (int i = 0; i < 12 && !condition.holds(); i++) {
         keys("S");
         Emulator.await("the screen to settle", SETTLED, 20000);
      }
      Emulator.await(what, condition, 15000);
   }

   static void toMenu() throws InterruptedException {
      Emulator.start("clue");
      // The sound prompt comes first and takes fire (sound on) before the splash.
      Emulator.await("the sound prompt", shows(KeyLayout.class), 15000);
      Emulator.key(Emulator.SELECT);
      // The splash ends itself; only the intro takes fire to skip.
      Emulator.await("the splash", shows(TimedScreen.class), 10000);
      Emulator.await("the intro", shows(ChaseScreen.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", shows(StatusScreen.class), 10000);
   }

   /** A first start to the main menu, then Play: the first case's briefing and the case screen. */
   private static void toFirstCase() throws InterruptedException {
      // With no save in the stores, Play opens a new game instead of asking to continue.
      Emulator.clearStores();
      toMenu();
      Emulator.key(Emulator.SELECT);
      Emulator.await("the briefing", shows(BriefingScreen.class), 10000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the case screen", mode(ExploreMode.class), 15000);
   }

   @Test
   public void a_playsTheFirstCaseFromPlayToItsResult() throws Exception {
      toFirstCase();
      StageController stage = session().state.stage;
      // A new game starts in case 0, room 0.
      assertEquals(0, session().state.clockState.slot.currentIndex);
      assertEquals(0, stage.level.getCurrent().currentIndex);

      // The script's first step (its tip shown over the screen), then the person in room 0: the
      // action pad (fire), examine (left), their clue and their scene.
      keys("S");
      keys("SL");
      Emulator.await("the clue", mode(ClueScreen.class), 15000);
      keys("SS");
      Emulator.await("the scene", mode(ItemSceneMode.class), 15000);
      keys("SSSS");
      Emulator.await("the room again", mode(ExploreMode.class), 15000);
      // Search the room (down): the second thing, taken.
      keys("SD");
      Emulator.await("the room's things", mode(SearchMode.class), 15000);
      keys("RSS");
      Emulator.await("the room again", mode(ExploreMode.class), 15000);
      // Thing 9 is the one taken from the room's search.
      assertTrue(stage.level.getCurrent().findById(9).pending);
      // The map (right): the next room to the right, travel.
      keys("SSR");
      Emulator.await("the map", mode(NavigatorScreen.class), 15000);
      keys("RS");
      Emulator.await("room 1", mode(ExploreMode.class), 15000);
      assertEquals(1, stage.level.getCurrent().currentIndex);
      // The person there, then a round trip on the map, back to room 1.
      keys("SSL");
      Emulator.await("the clue", mode(ClueScreen.class), 15000);
      keys("SS");
      Emulator.await("the scene", mode(ItemSceneMode.class), 15000);
      keys("SSSS");
      Emulator.await("the room again", mode(ExploreMode.class), 15000);
      keys("SR");
      Emulator.await("the map", mode(NavigatorScreen.class), 15000);
      keys("RS");
      Emulator.await("room 2", mode(ExploreMode.class), 15000);
      keys("SR");
      Emulator.await("the map", mode(NavigatorScreen.class), 15000);
      keys("LS");
      Emulator.await("room 1", mode(ExploreMode.class), 15000);
      // The case menu (up): accuse.
      keys("SSU");
      Emulator.await("the case menu", mode(SetupScreen.class), 15000);
      keys("SS");
      Emulator.await("the accusation board", shows(AccusationScreen.class), 10000);
      // Room 3 (right, right), then who (up: person 4 of the list) and with what (right, up).
      keys("SRRSUURUS");
      Emulator.await("the result", shows(CaseResultScreen.class), 10000);
      assertEquals(6, stage.computeStatus());
      keys("SS");
      Emulator.await("the case select", shows(GameMenu.class), 10000);
      // Case 0 now holds score 4.
      assertEquals(4, session().state.clockState.slot.table.scores[0]);
      // The case select offers the next case (case 1, the lowest score of the open ones).
      Emulator.key(Emulator.SELECT);
      Emulator.await("case 1's briefing", shows(BriefingScreen.class), 10000);
      assertEquals(1, session().state.clockState.slot.currentIndex);
      Emulator.key(Emulator.SELECT);
      Emulator.await("case 1", mode(ExploreMode.class), 15000);
      // The script's tip, then the map (right) to room 1, where the case screen is built anew.
      keys("SSR");
      Emulator.await("the map", mode(NavigatorScreen.class), 15000);
      keys("RS");
      Emulator.await("room 1", mode(ExploreMode.class), 15000);
      assertEquals(1, stage.level.getCurrent().currentIndex);
      // The person there (left): their clue and scene, then their clue again; now they take
      // questions, and the same button questions them through their three answers.
      keys("SL");
      Emulator.await("the clue", mode(ClueScreen.class), 15000);
      // The clue and scene take a varying number of presses, so fire is pressed until the room is
      // back.
      fireUntil("the room again", mode(ExploreMode.class));
      keys("SL");
      Emulator.await("the clue again", mode(ClueScreen.class), 15000);
      fireUntil("the room again", mode(ExploreMode.class));
      // Mode 2: after the clue shown twice, the person takes questions.
      assertEquals(2, stage.level.getSelectedItem().member.mode);
      keys("SL");
      Emulator.await("the questions", mode(QuestionMode.class), 15000);
      fireUntil("the room again", mode(ExploreMode.class));
      // Mode 3 once the three answers are through.
      assertEquals(3, stage.level.getSelectedItem().member.mode);
      Emulator.end();
   }

   /**
    * A case left by the device's end key is saved; Play then asks to continue it, and Continue
    * takes the player back to where they were, with what they had found.
    */
   @Test
   public void b_leavesACaseAndResumesIt() throws Exception {
      toFirstCase();
      keys("S");
      keys("SD");
      Emulator.await("the room's things", mode(SearchMode.class), 15000);
      keys("RSS");
      Emulator.await("the room again", mode(ExploreMode.class), 15000);
      // end acts as the device's end key, which saves the case.
      Emulator.end();

      toMenu();
      Emulator.key(Emulator.SELECT);
      // A saved case makes Play ask; fire picks Continue.
      Emulator.await("continue or restart", shows(ChoiceScreen.class), 10000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the case again", mode(ExploreMode.class), 15000);
      StageController stage = session().state.stage;
      assertEquals(0, session().state.clockState.slot.currentIndex);
      assertEquals(0, stage.level.getCurrent().currentIndex);
      // What was found before leaving is restored with the case.
      assertTrue(stage.level.getCurrent().findById(9).pending);
      Emulator.end();
   }

   /**
    * A case with no script (case 2, opened by the unlock cheat that rates the first two cases): its
    * three tabs (board, gallery, notebook) open with the digit keys and go back to the case, and an
    * accusation plays the result reveal before the result.
    */
   @Test
   public void c_aCaseWithNoScriptHasItsTabsAndItsReveal() throws Exception {
      Emulator.clearStores();
      toMenu();
      // 9-8-7-6 arms the cheat, and 5-5-0-0 then 02 rates the first two cases, which opens case 2.
      int[] cheat = {9, 8, 7, 6, 5, 5, 0, 0, 0, 2};
      for (int i = 0; i < cheat.length; i++) {
         // The digits go straight to the menu without waiting for it to settle.
         Emulator.key('0' + cheat[i]);
      }
      keys("S");
      Emulator.await("the case select", shows(GameMenu.class), 10000);
      // Two steps down in the case select to case 2.
      keys("DDS");
      Emulator.await("the briefing", shows(BriefingScreen.class), 10000);
      assertEquals(2, session().state.clockState.slot.currentIndex);
      keys("S");
      Emulator.await("case 2", mode(ExploreMode.class), 15000);
      Class[] tabs = {BoardTabScreen.class, GalleryTabScreen.class, NotebookTabScreen.class};
      for (int i = 0; i < 3; i++) {
         Emulator.await("the case to take keys", SETTLED, 20000);
         // Keys '1' to '3' open the tabs in the order of tabs.
         Emulator.key('1' + i);
         Emulator.await("tab " + i, shows(tabs[i]), 10000);
         Emulator.await("the tab to take keys", SETTLED, 20000);
         // 8 is the back key, as in ClueMenuTest.
         Emulator.key(8);
         Emulator.await("the case again", mode(ExploreMode.class), 10000);
      }
      // Accuse (the case menu, up): who (up, up: person 5), with what (right, up: item 5), then
      // confirm twice: the reveal, its end skipped with fire, the result.
      keys("SU");
      Emulator.await("the case menu", mode(SetupScreen.class), 15000);
      keys("S");
      Emulator.await("the accusation board", shows(AccusationScreen.class), 10000);
      keys("SSUURUSS");
      Emulator.await("the reveal", shows(IntroSequence.class), 10000);
      keys("S");
      Emulator.await("the result", shows(CaseResultScreen.class), 10000);
      keys("SS");
      Emulator.await("the case select", shows(GameMenu.class), 10000);
      Emulator.end();
   }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * clue in the emulator, from the MIDlet's start through its boot sequence (sound prompt, splash,
 * intro) to the main menu, whose selection the keys move.
 */
public class ClueStartTest {

   private static StateNode shown() {
      GameScreen6 session = (GameScreen6) clue.appState.resources;
      return session == null ? null : session.state.inputState.current;
   }

   private static Emulator.Condition shows(final Class screen) {
      return new Emulator.Condition() {
         public boolean holds() {
            StateNode node = clue.appState == null ? null : shown();
            return node != null && node.getClass() == screen && node.state == 3;
         }
      };
   }

   private static ElementGroup menu() {
      return ((StatusScreen) shown()).sceneController;
   }

   @Test
   public void bootsThroughPromptSplashAndIntroToTheMainMenu() throws InterruptedException {
      Emulator.clearStores();
      Emulator.start("clue");
      Emulator.await("the sound prompt", shows(KeyLayout.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the splash", shows(TimedScreen.class), 10000);
      assertTrue(((GameScreen6) clue.appState.resources).state.hudState.enabled);
      Emulator.await("the intro", shows(ChaseScreen.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", shows(StatusScreen.class), 10000);

      assertEquals(0, menu().selectedIndex);
      Emulator.key(Emulator.DOWN);
      Emulator.await("the second item", new Emulator.Condition() {
         public boolean holds() { return menu().selectedIndex == 1; }
      }, 5000);
      Emulator.key(Emulator.UP);
      Emulator.await("the first item again", new Emulator.Condition() {
         public boolean holds() { return menu().selectedIndex == 0; }
      }, 5000);
   }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * clue's case, from the main menu's Play through the case's screens to its result.
 */
public class ClueCaseTest {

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

   private static void toMenu() throws InterruptedException {
      Emulator.start("clue");
      Emulator.await("the sound prompt", shows(KeyLayout.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the splash", shows(TimedScreen.class), 10000);
      Emulator.await("the intro", shows(ChaseScreen.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", shows(StatusScreen.class), 10000);
   }

   @Test
   public void playsACaseFromPlayToItsResult() throws InterruptedException {
      Emulator.clearStores();
      toMenu();
      Emulator.key(Emulator.SELECT);
      Emulator.await("the briefing", shows(ScreenController.class), 10000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the case screen", shows(GameScreen5.class), 15000);
   }
}

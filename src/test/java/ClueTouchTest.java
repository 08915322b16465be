import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * clue on a touch screen: a tap on the sound question's answer and on a main-menu item does what
 * the fire key does on them.
 */
public class ClueTouchTest {

   private static StateNode shown() {
      GameScreen6 session = clue.appState == null ? null : (GameScreen6) clue.appState.resources;
      return session == null ? null : session.state.inputState.current;
   }

   private static Emulator.Condition shows(final Class screen) {
      return new Emulator.Condition() {
         public boolean holds() {
            StateNode node = shown();
            return node != null && node.getClass() == screen && node.state == 3;
         }
      };
   }

   /** Presses and lets go in the middle of the node, as a finger does. */
   private static void tap(Sprite4 node) {
      int x = node.getAbsoluteX() + node.width / 2, y = node.getAbsoluteY() + node.height / 2;
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      display.pointerPressed(x, y);
      display.pointerReleased(x, y);
   }

   @Test
   public void tapsAnswerTheSoundQuestionAndOpenAMenuItem() throws InterruptedException {
      Emulator.clearStores();
      Emulator.start("clue");
      Emulator.await("the sound prompt", shows(KeyLayout.class), 15000);
      tap((Sprite4) shown().context.getValue(6));
      Emulator.await("the splash", shows(TimedScreen.class), 10000);
      assertTrue(((GameScreen6) clue.appState.resources).state.hudState.enabled);

      Emulator.await("the intro", shows(ChaseScreen.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", shows(StatusScreen.class), 10000);
      ElementGroup menu = ((StatusScreen) shown()).sceneController;
      for(int i = 0; ; ++i) {
         if(menu.getWidget(i).value == -15) {
            tap(menu.getWidget(i));
            break;
         }
      }
      Emulator.await("the settings", shows(SettingsScreen.class), 10000);
   }
}

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * clue on a touch screen: a tap on the sound question's answer and on a main-menu item does what
 * the fire key does on them.
 */
public class ClueTouchTest {

   /** Presses and lets go in the middle of the node, as a finger does. */
   private static void tap(SceneNode node) {
      // The centre of the node in screen coordinates: a node at x 20 that is 100 wide is tapped at
      // x 70.
      int x = node.getAbsoluteX() + node.width / 2, y = node.getAbsoluteY() + node.height / 2;
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      display.pointerPressed(x, y);
      display.pointerReleased(x, y);
   }

   @Test
   public void tapsAnswerTheSoundQuestionAndOpenAMenuItem() throws InterruptedException {
      Emulator.clearStores();
      Emulator.start("clue");
      Emulator.await("the sound prompt", ClueStartTest.shows(KeyLayout.class), 15000);
      // Value 6 of the prompt's context is the answer node. The sound check after the splash shows
      // that the tap acted as Select does.
      tap((SceneNode) ClueStartTest.shown().context.getValue(6));
      Emulator.await("the splash", ClueStartTest.shows(TimedScreen.class), 10000);
      assertTrue(((ClueSession) clue.appState.session).state.sounds.enabled);

      Emulator.await("the intro", ClueStartTest.shows(ChaseScreen.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", ClueStartTest.shows(StatusScreen.class), 10000);
      ElementGroup menu = ((StatusScreen) ClueStartTest.shown()).sceneController;
      // There is no bound: the loop ends only at the item whose value is -15, the one that opens
      // the settings.
      for(int i = 0; ; ++i) {
         if(menu.getWidget(i).value == -15) {
            tap(menu.getWidget(i));
            break;
         }
      }
      Emulator.await("the settings", ClueStartTest.shows(SettingsScreen.class), 10000);
   }
}

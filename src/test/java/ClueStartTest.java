import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * clue in the emulator, from the MIDlet's start through its boot sequence (sound prompt, splash,
 * intro) to the main menu, whose selection the keys move.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClueStartTest {

   static StateNode shown() {
      ClueSession session = (ClueSession) clue.appState.session;
      return session == null ? null : session.state.presenter.current;
   }

   static Emulator.Condition shows(final Class screen) {
      return new Emulator.Condition() {
         public boolean holds() {
            // appState can still be null while the MIDlet starts; the condition then just does not
            // hold yet.
            StateNode node = clue.appState == null ? null : shown();
            // Only a node of exactly that class (a subclass does not match) and in state 3 counts.
            return node != null && node.getClass() == screen && node.state == 3;
         }
      };
   }

   private static ElementGroup menu() {
      return ((StatusScreen) shown()).sceneController;
   }

   @Test
   public void bootsThroughPromptSplashAndIntroToTheMainMenu() throws InterruptedException {
      // Wiped stores give a first start, which opens on the sound prompt.
      Emulator.clearStores();
      Emulator.start("clue");
      Emulator.await("the sound prompt", shows(KeyLayout.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the splash", shows(TimedScreen.class), 10000);
      // Select on the prompt is the answer that turns sound on.
      assertTrue(((ClueSession) clue.appState.session).state.sounds.enabled);
      Emulator.await("the intro", shows(ChaseScreen.class), 15000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", shows(StatusScreen.class), 10000);

      // On a first start the menu opens on its first item.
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

   /**
    * From the main menu: the shop lists the JAD's products (MG_PRODUCTS, in the pack's categories);
    * buying one asks, and the store link, which this build never resolves, leads back to the menu.
    */
   @Test
   public void buyInTheShopAsksAndEndsBackAtTheMenu() throws InterruptedException {
      // With NAME_ASCENDING the boot test runs first and leaves the main menu up; when this test
      // runs alone, it boots the game itself.
      if(clue.appState == null) {
         bootsThroughPromptSplashAndIntroToTheMainMenu();
      }
      // The shop item is the one whose value is -33. The loop moves down one item at a time and
      // waits for each step.
      while(menu().getWidget(menu().selectedIndex).value != -33) {
         final int next = menu().selectedIndex + 1;
         Emulator.key(Emulator.DOWN);
         Emulator.await("menu item " + next, new Emulator.Condition() {
            public boolean holds() { return menu().selectedIndex == next; }
         }, 5000);
      }
      Emulator.key(Emulator.SELECT);
      Emulator.await("the shop", shows(PlayScreen.class), 10000);
      StreamFrame shop = shown().context;
      // The shop lists two products.
      assertEquals(2, ((PlayScreen) shown()).sceneController.visibleCount);
      assertEquals("Full game", ByteUtils.toJavaString(((TextRunLayout) shop.getValue(9)).getText()));
      assertEquals(-38, ((ToggleWidget) shop.getValue(6)).value);

      Emulator.key(Emulator.SELECT);
      Emulator.await("the buy question", shows(ChoiceScreen.class), 10000);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the main menu", shows(StatusScreen.class), 10000);
      // The queue was emptied down to the menu: nothing of the shop is left under it.
      assertEquals(1, ((ClueSession) clue.appState.session).state.navigator.screenQueue.queue.size);
      assertFalse(clue.instance.openUrlOnExit);
   }

   /** From the main menu (the boot test leaves it there): Exit asks; No stays, Yes ends the MIDlet. */
   @Test
   public void exitAsksThenNoStaysAndYesEndsTheMIDlet() throws InterruptedException {
      if(clue.appState == null) {
         bootsThroughPromptSplashAndIntroToTheMainMenu();
      }
      int[] answers = {8, Emulator.SELECT}; // key 8 is the back key: the No answer (-60); then Yes
      for(int i = 0; i < answers.length; ++i) {
         // Each round starts on the main menu, since No closes the question back onto it.
         Emulator.await("the main menu", shows(StatusScreen.class), 10000);
         // Exit is taken to be the last visible item, at visibleCount - 1.
         while(menu().selectedIndex < menu().visibleCount - 1) {
            final int next = menu().selectedIndex + 1;
            Emulator.key(Emulator.DOWN);
            Emulator.await("menu item " + next, new Emulator.Condition() {
               public boolean holds() { return menu().selectedIndex == next; }
            }, 5000);
         }
         Emulator.key(Emulator.SELECT);
         Emulator.await("the exit question", shows(ChoiceScreen.class), 10000);
         Emulator.key(answers[i]);
      }
      // After Yes, the MIDlet is over once its context is gone.
      Emulator.await("the MIDlet's end", new Emulator.Condition() {
         public boolean holds() { return MIDletBridge.getMIDletContext(clue.instance) == null; }
      }, 10000);
   }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * FGApp's in-game menus as a user reaches them during a game: the pause menu (pause key) and
 * buying a number there, and the players' info pages (info key).
 */
public class FGAppPauseTest {

   /**
    * A new game with a human and a CPU player, played (the card views confirmed, the career way,
    * the trial screen accepted, the starting order spun) up to the human's first turn after it.
    */
   private static RaceScene toHumansTurn() throws InterruptedException {
      FGAppScreens.newGameWithTwoPlayers();
      FGAppScreens.play("the human's turn", new Emulator.Condition() {
         public boolean holds() {
            RaceScene scene = (RaceScene) FGAppScreens.top();
            // Fire is pressed on state 28 (the trial screen) or on any state 20 (a spinner).
            return scene.state == 28 || scene.state == 20;
         }
      }, FGAppScreens.HUMANS_TURN);
      return (RaceScene) FGAppScreens.top();
   }

   @Test
   public void thePauseMenuBuysANumber() throws InterruptedException {
      RaceScene scene = toHumansTurn();
      PlayerState human = scene.localPlayer();
      assertFalse(human.isTargeted());
      int cash = human.fund;
      // The CPU player owns number 1 (slot 0), as when it has bought it on its turn; the human
      // holds a spin-to-win card, which a number is bought without.
      synchronized(Engine.renderLock) {
         human.addCard(StwCard.create(3));
         scene.usedSlots[0] = 1;
         // The other car is the CPU; its target holds its number zero-based.
         scene.cars[scene.cars[0] == human ? 1 : 0].target = 0;
      }

      // The pause key opens the pause menu; its third item buys a number.
      Emulator.key(Emulator.SOFT1);
      Emulator.await("the pause menu", FGAppScreens.on(PauseMenu.class), 5000);
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the number dialog", FGAppScreens.on(MoveDialog.class), 5000);
      MoveDialog dialog = (MoveDialog) FGAppScreens.top();
      // State 0: the number is being picked.
      assertEquals(0, dialog.state);
      // Number 1 is taken: the dialog starts on 2; Left passes over 1 (to 10), Right twice is 3.
      assertEquals(1, dialog.selectedIndex);
      Emulator.key(Emulator.LEFT);
      Emulator.await("number 10", new Emulator.Condition() {
         public boolean holds() { return ((MoveDialog) FGAppScreens.top()).selectedIndex == 9; }
      }, 5000);
      Emulator.key(Emulator.RIGHT);
      Emulator.key(Emulator.RIGHT);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the bought number's message", new Emulator.Condition() {
         // State 3: the message that confirms the bought number.
         public boolean holds() { return ((MoveDialog) FGAppScreens.top()).state == 3; }
      }, 5000);
      // A number costs 10,000.
      assertEquals(cash - 10000, human.fund);
      // From 10 (index 9), Right wraps past the taken 1 to 2 (index 1), then goes to 3 (index 2).
      assertEquals(2, human.target);
      assertEquals(1, scene.usedSlots[2]);

      // Fire closes the message; the pause menu no longer offers a number, and resuming goes back
      // to the spinner.
      Emulator.key(Emulator.SELECT);
      Emulator.await("the pause menu again", FGAppScreens.on(PauseMenu.class), 5000);
      PauseMenu menu = (PauseMenu) FGAppScreens.top();
      // items[2] is the buy item, which is hidden once the human owns a number.
      assertFalse(menu.items[2].visible);
      Emulator.key(Emulator.SOFT2);
      Emulator.await("the game", FGAppScreens.on(RaceScene.class), 5000);
      // This is the same scene object, back at the spinner in state 20.
      assertEquals(20, scene.state);
   }

   /** Draws screen over a marker colour; true when it paints its own background (checked at the right edge). */
   private static boolean coversTheScreen(Screen screen) {
      // 360x640, the emulated screen's size.
      Image image = Image.createImage(360, 640);
      Graphics g = image.getGraphics();
      // The marker colour; a screen that draws its own background replaces it.
      g.setColor(0x123456);
      g.fillRect(0, 0, 360, 640);
      GraphicsWrapper gw = new GraphicsWrapper();
      gw.setGraphics(g);
      synchronized(Engine.renderLock) {
         screen.onDraw(gw);
      }
      int[] corner = new int[1];
      // Samples pixel (359, 320), on the right edge at mid height.
      image.getRGB(corner, 0, 1, 359, 320, 1, 1);
      // Alpha is masked off, so only the RGB is compared.
      return (corner[0] & 0xffffff) != 0x123456;
   }

   private static Emulator.Condition page(final PlayerDetailScreen pages, final int index) {
      return new Emulator.Condition() {
         public boolean holds() { return pages.selectedIndex == index; }
      };
   }

   @Test
   public void theInfoKeyShowsAPlayersPages() throws InterruptedException {
      RaceScene scene = toHumansTurn();
      final PlayerState human = scene.localPlayer();
      // The human owns a house (the first starter home) and number 5; it has its career card and
      // the three cards dealt at the start.
      synchronized(Engine.renderLock) {
         human.badge = HouseCard.createCard(0);
         human.target = 4;
      }
      assertTrue(human.rank != null);

      // The info key lists the players; the human is picked in the list.
      Emulator.key(Emulator.SOFT2);
      Emulator.await("the players' list", FGAppScreens.on(PlayerListScreen.class), 5000);
      PlayerListScreen list = (PlayerListScreen) FGAppScreens.top();
      assertEquals(2, list.unitCount);
      // Down moves to the second entry when the human is not listed first.
      if(list.units[0] != human) {
         Emulator.key(Emulator.DOWN);
      }
      Emulator.key(Emulator.SELECT);
      Emulator.await("the player's pages", FGAppScreens.on(PlayerDetailScreen.class), 5000);
      PlayerDetailScreen pages = (PlayerDetailScreen) FGAppScreens.top();
      assertTrue(pages.player == human);

      // The pages open on the loans; key 2 steps on: career card, house, cards, number.
      assertEquals(4, pages.selectedIndex);
      assertTrue(coversTheScreen(pages));
      Emulator.key(Emulator.LEFT);
      Emulator.await("the career page", page(pages, 0), 5000);
      assertTrue(((CardChoice) pages.panels[0]).cards[0] == human.rank);
      assertTrue(coversTheScreen(pages));
      Emulator.key(Emulator.LEFT);
      Emulator.await("the house page", page(pages, 1), 5000);
      assertTrue(((SlideAction) pages.panels[1]).cards[0] == human.badge);
      assertTrue(coversTheScreen(pages));
      Emulator.key(Emulator.LEFT);
      Emulator.await("the cards page", page(pages, 2), 5000);
      StwCardView cards = (StwCardView) pages.panels[2];
      assertEquals(3, cards.pageCount);
      // cards[0] is the head of the human's perks.
      assertTrue(cards.cards[0] == human.perks);
      // Fire opens the cards; Right turns to the second, the back key closes them again.
      Emulator.key(Emulator.SELECT);
      Emulator.key(Emulator.RIGHT);
      Emulator.await("the second card", new Emulator.Condition() {
         public boolean holds() { return cards.pageIndex == 1; }
      }, 5000);
      assertTrue(pages.inSubMenu);
      assertTrue(coversTheScreen(pages));
      // SOFT2 leaves the open cards first, so that Left turns the page.
      Emulator.key(Emulator.SOFT2);
      Emulator.key(Emulator.LEFT);
      Emulator.await("the number page", page(pages, 3), 5000);
      assertTrue(pages.locked);
      // Number 5 is held as 4, as set above.
      assertEquals(4, pages.target);
      assertTrue(coversTheScreen(pages));

      // Back: to the list, then to the game.
      Emulator.key(Emulator.SOFT2);
      Emulator.await("the players' list again", FGAppScreens.on(PlayerListScreen.class), 5000);
      Emulator.key(Emulator.SOFT2);
      Emulator.await("the game", FGAppScreens.on(RaceScene.class), 5000);
      assertTrue(FGAppScreens.top() == scene);
   }
}

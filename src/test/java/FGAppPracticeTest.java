import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * FGApp's practice game as a user plays it: Practice from the main menu, two players pick their
 * cars, spin for the turn order and take turns on the board; leaving from the pause menu keeps the
 * game in LIFEP, and the main menu's Continue practice takes it up again.
 */
public class FGAppPracticeTest {

   /**
    * Throws ClassCastException when the screen on top is not the practice board, so call it only
    * after awaiting PracticeScene.
    */
   private static PracticeScene practice() {
      return (PracticeScene) FGAppScreens.top();
   }

   /**
    * A car's position as its tile's index on the board, so positions before and after leaving the
    * game compare as plain numbers.
    */
   private static int tileOf(PlayerState car) {
      return GameMain.instance2.getBoard().indexOf(car.car.tile());
   }

   /** Answers every screen as the players would (spins, waits, cards, the career way) until until holds. */
   private static void play(String what, Emulator.Condition until) throws InterruptedException {
      // Fire only at the spinner (20) or the hand-over between players (15); in any other state of
      // the board a SELECT could answer the wrong prompt.
      FGAppScreens.play(what, new Emulator.Condition() {
         public boolean holds() {
            int state = practice().state;
            return state == 20 || state == 15;
         }
      }, until);
   }

   /** The spinner waits for player after the first round (each has had a turn). */
   private static Emulator.Condition spinnerOf(final int player) {
      return new Emulator.Condition() {
         public boolean holds() {
            Screen s = FGAppScreens.top();
            if(!(s instanceof PracticeScene)) {
               return false;
            }
            PracticeScene b = (PracticeScene) s;
            // firstRound excludes the starting order's spins, where the same player index also
            // waits at state 20.
            return !b.firstRound && b.state == 20 && b.playerIndex == player;
         }
      };
   }

   @Test
   public void backingOutOfThePracticeLineupLeadsToTheMainMenu() throws InterruptedException {
      FGAppScreens.toMainMenu();
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the practice lineup", FGAppScreens.on(PracticeLineupScreen.class), 10000);
      // The first SELECT takes the number of players, the second the first car.
      Emulator.key(Emulator.SELECT);
      // The first car is picked, then the back key.
      Emulator.key(Emulator.SELECT);
      Emulator.key(Emulator.SOFT2);
      Emulator.await("the main menu again", FGAppScreens.on(MainMenuScreen.class), 5000);
      // Backing out leaves the cursor on the first item and writes no practice store, since no
      // game was started.
      assertEquals(0, GameMain.instance2.selectedIndex);
      assertFalse(RmsStorage.storeExists("LIFEP"));
   }

   @Test
   public void practiceStartsPlaysAndIsTakenUpAgain() throws InterruptedException {
      FGAppScreens.toMainMenu();
      // No saved game: Practice is the item under New game.
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);

      // The practice lineup: 2 players, the first takes the red car; the
      // cursor moves on to the next free car (yellow), and the second player steps right to blue.
      Emulator.await("the practice lineup", FGAppScreens.on(PracticeLineupScreen.class), 10000);
      // Confirms 2 players.
      Emulator.key(Emulator.SELECT);
      // The red car for the first player.
      Emulator.key(Emulator.SELECT);
      Emulator.key(Emulator.RIGHT);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the practice board", FGAppScreens.on(PracticeScene.class), 5000);
      PracticeScene game = practice();
      assertTrue(game.practiceMode);
      assertEquals(2, game.carCount);
      // Team 0 is the red car, team 2 the blue one; yellow (1) is skipped by the RIGHT step.
      assertEquals(0, game.cars[0].team);
      assertEquals(2, game.cars[1].team);
      assertFalse(game.cars[0].isCpu);
      assertFalse(game.cars[1].isCpu);
      // Both spin for the turn order, first the red car.
      assertTrue(RaceScene.orderRound);
      assertEquals(20, game.state);
      assertEquals(0, game.finishCount);

      // The starting order, each player's cards and way, and the first player's turn: the spin
      // moves the car on and the game is kept in LIFEP, not in the normal game's LIFEG.
      play("the first player's second turn", spinnerOf(0));
      PlayerState first = game.cars[0];
      int from = tileOf(first);
      // The first turn already moved the car off the start tile, so a later change of tile shows a
      // second move.
      assertTrue(from > 0);
      Emulator.key(Emulator.SELECT);
      play("the second player's turn", spinnerOf(1));
      assertTrue(tileOf(first) != from);
      assertTrue(RmsStorage.storeExists("LIFEP"));
      assertFalse(RmsStorage.storeExists("LIFEG"));

      // Snapshot before leaving, to compare with the game read back from LIFEP.
      int[] tiles = new int[2];
      int[] cash = new int[2];
      String[] names = new String[2];
      for(int i = 0; i < 2; i++) {
         tiles[i] = tileOf(game.cars[i]);
         cash[i] = game.cars[i].fund;
         names[i] = game.cars[i].name.toString();
      }

      // Leaving: the pause menu's last item, then Yes.
      FGAppScreens.quitToMainMenu();
      assertTrue(RmsStorage.storeExists("LIFEP"));

      // Continue practice is the item under New game now.
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the practice game again", FGAppScreens.on(PracticeScene.class), 10000);
      PracticeScene again = practice();
      // A new scene built from the store, not the old one still on the stack.
      assertTrue(again != game);
      assertTrue(again.practiceMode);
      // The starting order's round is not played again on a continued game.
      assertFalse(RaceScene.orderRound);
      assertEquals(2, again.carCount);
      // The turn stays with the second player, as it was when the game was left.
      assertEquals(1, again.playerIndex);
      for(int i = 0; i < 2; i++) {
         assertEquals(tiles[i], tileOf(again.cars[i]));
         assertEquals(cash[i], again.cars[i].fund);
         assertEquals(names[i], again.cars[i].name.toString());
         assertFalse(again.cars[i].isCpu);
      }
      // Kept at the hand-over to the second player (15) or at the spinner (20).
      assertTrue(again.state == 15 || again.state == 20);

      // The second player's spin goes on from there, and the turn comes back to the first.
      play("the second player's spinner", spinnerOf(1));
      Emulator.key(Emulator.SELECT);
      play("the first player's turn again", spinnerOf(0));
      assertTrue(tileOf(again.cars[1]) != tiles[1]);
   }
}

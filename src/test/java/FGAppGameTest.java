import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * FGApp's game as a user plays it: New game, the lineup (a human and a CPU player), the starting
 * order, the path at the start and a turn on the board; then leaving the game from the pause menu
 * and taking it up again with Continue.
 */
public class FGAppGameTest {

   private static RaceScene scene() {
      return (RaceScene) FGAppScreens.top();
   }

   private static PlayerState human(RaceScene scene) {
      return scene.localPlayer();
   }

   /**
    * Fire on the game scene: the trial screen after the deal (28), which fire accepts, and with spin
    * set the human's spinner too (the starting order's spins always).
    */
   private static Emulator.Condition fireOnTheScene(final boolean spin) {
      return new Emulator.Condition() {
         public boolean holds() {
            RaceScene scene = scene();
            // && binds before ||: this is state 28, or state 20 while the order round runs or spin
            // is asked.
            return scene.state == 28 || scene.state == 20 && (RaceScene.orderRound || spin);
         }
      };
   }

   private static void toHumansTurn() throws InterruptedException {
      FGAppScreens.play("the human's turn", fireOnTheScene(false), FGAppScreens.HUMANS_TURN);
   }

   @Test
   public void newGameLineupAndATurnOnTheBoard() throws InterruptedException {
      FGAppScreens.newGameWithTwoPlayers();
      toHumansTurn();
      RaceScene scene = scene();
      assertEquals(2, scene.carCount);
      PlayerState human = human(scene);
      // The other of the two cars: index 1 when the human is car 0, otherwise 0.
      PlayerState cpu = scene.cars[scene.cars[0] == human ? 1 : 0];
      assertFalse(human.isCpu);
      assertTrue(cpu.isCpu);
      // The career way: a career card was picked face down and is the human's.
      assertTrue(human.rank != null);
      GameBoard board = GameMain.instance2.getBoard();
      Node from = human.car.tile();
      // Index 0: the human still stands on the board's first tile.
      assertEquals(0, board.indexOf(from));
      int cash = human.fund;

      // The digit keys pick the spin in quick-spin mode (the first key arms them): spin 1 is the
      // first tile of the career way, which pays 20,000.
      GameMain.instance2.quickSpin = true;
      Emulator.key(Canvas.KEY_NUM1);
      Emulator.key(Canvas.KEY_NUM1);
      // State 5 is taken to be the move under way.
      Emulator.await("the move", new Emulator.Condition() {
         public boolean holds() { return scene().state == 5; }
      }, 5000);
      assertEquals(1, board.spinValue());
      final RaceScene s = scene();
      Emulator.await("the end of the turn", new Emulator.Condition() {
         // States 5 and 1 both count as the turn still going; any other state ends the wait.
         public boolean holds() { return s.state != 5 && s.state != 1; }
      }, 10000);
      Node to = human.car.tile();
      assertTrue(to != from);
      // The tile's kind is held in height; '+' is the kind that pays.
      assertEquals('+', to.height);
      assertEquals(cash + 20000, human.fund);
      // The turn has passed to the CPU player.
      assertTrue(s.cars[s.playerIndex] == cpu);
   }

   @Test
   public void aTapOnTheLowerEdgeOfThePlayersMenuMovesDown() throws InterruptedException {
      final PlayerListScreen lineup = FGAppScreens.lineupToPlayers();
      // The lineup opens with the cursor on row 2.
      assertEquals(2, lineup.menuIndex);
      // The menu's three rows of 50 end at y 440 (menuTop 290): a tap there is below them.
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      // x 180 is the middle of the 360-wide screen.
      display.pointerPressed(180, 440);
      display.pointerReleased(180, 440);
      Emulator.await("the cursor a row down", new Emulator.Condition() {
         public boolean holds() { return lineup.menuIndex != 2; }
      }, 5000);
      // One row down only, from 2 to 3.
      assertEquals(3, lineup.menuIndex);
   }

   @Test
   public void aHouseCardShowsItsSecondCostAloneUnderThePrice() throws InterruptedException {
      FGAppScreens.toMainMenu();
      // Cards are made and laid out under the render lock, so the game loop does not run while
      // that happens.
      synchronized(Engine.renderLock) {
         HouseCard card = HouseCard.createCard(1);
         card.layout(300);
         assertEquals("Value: $105,000", card.subtitleText.text.toString());
      }
   }

   @Test
   public void aLeftGameIsTakenUpAgainWithContinue() throws InterruptedException {
      FGAppScreens.newGameWithTwoPlayers();
      toHumansTurn();
      // The human spins until it is the CPU's turn, then the CPU plays, back to the human.
      FGAppScreens.play("the CPU's turn", fireOnTheScene(true), new Emulator.Condition() {
         public boolean holds() {
            Screen s = FGAppScreens.top();
            return s instanceof RaceScene && !RaceScene.orderRound && ((RaceScene) s).cars[((RaceScene) s).playerIndex].isCpu;
         }
      });
      toHumansTurn();
      RaceScene left = scene();
      PlayerState human = human(left);
      int cash = human.fund;
      // Fund, tiles, player index and career are read before leaving, to be compared with the
      // loaded game.
      int tile = GameMain.instance2.getBoard().indexOf(human.car.tile());
      int cpuTile = GameMain.instance2.getBoard().indexOf(left.cars[left.playerIndex == 0 ? 1 : 0].car.tile());
      int player = left.playerIndex;
      String career = human.rank.cardType.toString();

      // The pause key opens the pause menu; its last item leaves the game after a Yes.
      FGAppScreens.quitToMainMenu();
      // LIFEG is the store the game is saved in when the player leaves.
      assertTrue(RmsStorage.storeExists("LIFEG"));

      // New game over the saved one asks first; No keeps it.
      Emulator.key(Emulator.SELECT);
      Emulator.await("the overwrite question", FGAppScreens.on(ConfirmDialog.class), 5000);
      // SOFT2 answers No.
      Emulator.key(Emulator.SOFT2);
      Emulator.await("the main menu again", FGAppScreens.on(MainMenuScreen.class), 5000);

      // Continue (the item under New game) loads the game where it was left.
      Emulator.key(Emulator.DOWN);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the loaded game", FGAppScreens.on(RaceScene.class), 10000);
      RaceScene loaded = scene();
      // A new scene object, so the game was loaded rather than kept in memory.
      assertTrue(loaded != left);
      PlayerState again = human(loaded);
      assertFalse(again.isCpu);
      assertEquals(cash, again.fund);
      assertEquals(career, again.rank.cardType.toString());
      assertEquals(player, loaded.playerIndex);
      GameBoard board = GameMain.instance2.getBoard();
      assertEquals(tile, board.indexOf(again.car.tile()));
      assertEquals(cpuTile, board.indexOf(loaded.cars[player == 0 ? 1 : 0].car.tile()));
      // The human's turn goes on at the spinner.
      Emulator.await("the spinner", new Emulator.Condition() {
         public boolean holds() { return scene().state == 20; }
      }, 5000);
   }

   /** The tile before the first tile of kind after from on the human's way (the career way). */
   private static Node before(char kind, Node from) {
      Node t = from;
      // A tile of that kind must lie ahead. t stops on the tile just before it, so a spin of 1
      // lands on it.
      while(t.next.height != kind) {
         t = t.next;
      }
      return t;
   }

   /** Spins value in quick-spin mode with the digit key (0 for 10). */
   private static void spin(int value) throws InterruptedException {
      GameMain.instance2.quickSpin = true;
      // Cleared before each spin, so no digit from an earlier key is still pending.
      RaceScene.pendingDigit = -1;
      // value % 10 maps 10 to KEY_NUM0; the values 1 to 9 map to their own digit keys.
      Emulator.key(Canvas.KEY_NUM0 + value % 10);
   }

   @Test
   public void aSpinToWinIsBetWithTheKeysAndPaysTheStakeTimesTenOverTheNumbers() throws InterruptedException {
      FGAppScreens.newGameWithTwoPlayers();
      toHumansTurn();
      final PlayerState human = human(scene());
      // The human holds one spin-to-win card (two numbers) and stands before a spin-to-win tile.
      synchronized(Engine.renderLock) {
         // The cards held are dropped, so the added card is the only one.
         human.perks = null;
         human.addCard(StwCard.create(3));
         human.fund = 100000;
         // 'N' is the spin-to-win kind.
         human.car.place(before('N', human.car.tile()));
      }
      spin(1);
      Emulator.await("the bet", FGAppScreens.on(MoveDialog.class), 10000);
      // The card first (no card would be one number), then the numbers 1 and 3, then the stake
      // 15,000 (up twice from 5,000).
      Emulator.key(Emulator.SELECT);
      Emulator.key(Emulator.SELECT);
      Emulator.key(Emulator.RIGHT);
      Emulator.key(Emulator.SELECT);
      Emulator.key(Emulator.UP);
      Emulator.key(Emulator.UP);
      Emulator.key(Emulator.SELECT);
      Emulator.await("the spin of the bet", new Emulator.Condition() {
         public boolean holds() { return FGAppScreens.on(RaceScene.class).holds() && scene().state == 20; }
      }, 5000);
      assertEquals(2, human.pickCount);
      // Digits are held zero-based: numbers 1 and 3 are 0 and 2.
      assertEquals(0, human.pickedDigits[0]);
      assertEquals(2, human.pickedDigits[1]);
      assertEquals(15000, human.stake);
      assertFalse(human.hasTrait(5));
      // The stake is not taken when the bet is placed.
      assertEquals(100000, human.fund);
      // Spin 3 is one of the numbers: 15,000 x 10 / 2.
      spin(3);
      Emulator.await("the paid bet", new Emulator.Condition() {
         public boolean holds() { synchronized(Engine.renderLock) { return human.pickCount == 0; } }
      }, 5000);
      // 100,000 + 15,000 x 10 / 2 = 175,000.
      assertEquals(175000, human.fund);
      assertEquals('N', human.car.tile().height);
   }

   @Test
   public void aShareTheWealthCardHandsAPaymentOnToTheRichestOtherPlayer() throws InterruptedException {
      FGAppScreens.newGameWithTwoPlayers();
      toHumansTurn();
      RaceScene scene = scene();
      final PlayerState human = human(scene);
      PlayerState cpu = scene.cars[scene.cars[0] == human ? 1 : 0];
      synchronized(Engine.renderLock) {
         human.perks = null;
         human.addCard(StwCard.create(0));
         human.fund = 50000;
         cpu.fund = 100000;
         // The CPU owns number 5 already (not the 1 spun here, which would pay it), so the start of
         // its turn buys none for 10,000.
         scene.usedSlots[4] = 1;
         cpu.target = 4;
         human.car.place(before('-', human.car.tile()));
      }
      // The fee tile asks 15,000 of the human, who hands it on with the card.
      spin(1);
      Emulator.await("the fee", new Emulator.Condition() {
         // perks goes back to null once the card has been used.
         public boolean holds() { synchronized(Engine.renderLock) { return human.perks == null; } }
      }, 5000);
      assertEquals('-', human.car.tile().height);
      assertEquals(50000, human.fund);
      // 100,000 - 15,000 = 85,000 for the CPU; the human keeps 50,000.
      assertEquals(85000, cpu.fund);
   }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.sound.sampled.AudioSystem;

import org.junit.Assume;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * clue's menu pages, run from the main menu by keys: settings kept across a restart, the newest save
 * winning, statistics and awards, the help and about pages, the pause menu's commands, the cheat codes
 * and the sound clips.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClueMenuTest {
   /**
    * The key code the host sends for back; at the sound prompt it answers "off".
    */
   private static final int BACK = 8;

   private static GameSubsystems game() {
      return ((ClueSession) clue.appState.session).state;
   }

   private static StateNode shown() {
      return ClueStartTest.shown();
   }

   private static void await(String what, Class screen) throws InterruptedException {
      // One 20 s limit for every screen change in these tests.
      Emulator.await(what, ClueStartTest.shows(screen), 20000);
   }

   /** Starts clue and answers its sound question (fire: sound on, back: off) up to the main menu. */
   private static void boot(boolean sound) throws InterruptedException {
      Emulator.start("clue");
      await("the sound prompt", KeyLayout.class);
      Emulator.key(sound ? Emulator.SELECT : BACK);
      await("the splash", TimedScreen.class);
      await("the intro", ChaseScreen.class);
      Emulator.key(Emulator.SELECT);
      await("the main menu", StatusScreen.class);
   }

   /** Exit from the main menu, answered yes: the MIDlet saves and ends. */
   private static void exit() throws InterruptedException {
      // -30 is the main menu's Exit item.
      choose(-30);
      await("the exit question", ChoiceScreen.class);
      Emulator.key(Emulator.SELECT);
      // The MIDlet's context is gone once it has ended, so a new start can follow.
      Emulator.await("the MIDlet's end", new Emulator.Condition() {
         public boolean holds() { return MIDletBridge.getMIDletContext(clue.instance) == null; }
      }, 10000);
   }

   /** Moves the shown menu's selection down to the item that sends code, and selects it. */
   private static void choose(int code) throws InterruptedException {
      final ElementGroup menu = ((TimedScene) shown()).sceneController;
      // The selection only moves down, so the item must be at or below it. The assert fails rather
      // than looping past the visible items.
      while(menu.getWidget(menu.selectedIndex).value != code) {
         final int next = menu.selectedIndex + 1;
         assertTrue("no item " + code, next < menu.visibleCount);
         Emulator.key(Emulator.DOWN);
         // Waits for the selection to move before looking again, so the next DOWN is not pressed
         // early.
         Emulator.await("menu item " + next, new Emulator.Condition() {
            public boolean holds() { return menu.selectedIndex == next; }
         }, 5000);
      }
      Emulator.key(Emulator.SELECT);
   }

   /** Keys one at a time, as a player types them (Emulator.key waits until each is handled). */
   private static void type(int[] digits) throws InterruptedException {
      for(int i = 0; i < digits.length; ++i) {
         Emulator.key('0' + digits[i]);
      }
   }

   private static String text(Object label) {
      return ByteUtils.toJavaString(((TextRunLayout) label).getText());
   }

   private static int toggle(int i) {
      // The three toggles are the context's values 5, 6 and 7.
      return ((ToggleWidget) shown().context.getValue(5 + i)).value;
   }

   /** Music off and vibration on in Settings; after Exit and a new start, music is still off. */
   @Test
   public void a_settingsAreKeptAfterARestart() throws InterruptedException {
      Emulator.clearStores();
      boot(true);
      choose(-15);
      await("the settings", SettingsScreen.class);
      assertEquals(-49, toggle(0)); // each toggle shows the code that turns it the other way
      assertEquals(-56, toggle(1));
      assertEquals(-57, toggle(2));
      choose(-56); // music off
      Emulator.await("music off", new Emulator.Condition() {
         // After music off, the toggle shows -55, the code that turns it back on.
         public boolean holds() { return toggle(1) == -55; }
      }, 5000);
      choose(-57); // vibration on
      Emulator.await("vibration on", new Emulator.Condition() {
         public boolean holds() { return toggle(2) == -58; }
      }, 5000);
      // Music off leaves SoundEffects not ready.
      assertFalse(SoundEffects.isReady());
      Emulator.key(BACK);
      await("the main menu", StatusScreen.class);
      exit();

      // The second start must read the settings from the store, not from memory.
      boot(true);
      choose(-15);
      await("the settings", SettingsScreen.class);
      assertEquals(-55, toggle(1));
      assertFalse(SoundEffects.isReady());

      // Reset all data asks, then builds every state part anew and ends at the main menu.
      Statistics before = game().statistics;
      choose(-43);
      await("the reset question", ChoiceScreen.class);
      Emulator.key(Emulator.SELECT);
      await("the main menu", StatusScreen.class);
      // Reset builds a new Statistics object rather than clearing the old one.
      assertTrue(game().statistics != before);
      exit();
   }

   /** Two sessions save to the two records in turn; a third start loads the newer one. */
   @Test
   public void b_theNewestSaveWins() throws InterruptedException {
      Emulator.clearStores();
      // The first session ends with music off and the second with it on, so the records differ.
      boolean[] music = {false, true};
      for(int i = 0; i < 2; ++i) {
         boot(true);
         // A toggle is chosen only when the state is not already the one wanted.
         if(SoundEffects.isReady() != music[i]) {
            choose(-15);
            await("the settings", SettingsScreen.class);
            choose(music[i] ? -55 : -56);
            final boolean on = music[i];
            Emulator.await("the music toggle", new Emulator.Condition() {
               public boolean holds() { return SoundEffects.isReady() == on; }
            }, 5000);
            Emulator.key(BACK);
            await("the main menu", StatusScreen.class);
         }
         exit();
      }
      // Both records are there, the older one with music off.
      assertEquals(2, RecordStore.listRecordStores().length);
      boot(true);
      // Music on shows that the second, newer record was loaded.
      assertTrue(SoundEffects.isReady());
      exit();
   }

   /** The statistics and the awards show what the session's Statistics and AwardFlags hold. */
   @Test
   public void c_statisticsAndAwardsShowTheirValues() throws InterruptedException {
      Emulator.clearStores();
      boot(true);
      Statistics stats = game().statistics;
      stats.counts[0] = 20; // three cases rated 4, 3 and 3: 10 of 48
      stats.counts[1] = 10;
      stats.flagBits = 12;
      // 3900 seconds show as "1:05".
      stats.totals.totalSeconds = 3900;
      // 125 shows as "2:05".
      stats.counts[4] = 125;
      stats.counts[7] = 3;
      // Only award 2 is won, so only it is shown.
      game().flagSet.ready[2] = true;

      choose(-24);
      await("the statistics", ClockFieldList.class);
      ListScroller lines = ((ActionScreen) shown()).board;
      assertEquals(8, lines.visibleCount);
      assertEquals("Score: 20", text(lines.items[0]));
      assertEquals("Cases: 10/12", text(lines.items[1]));
      assertEquals("Average: 3.33/4", text(lines.items[2]));
      assertEquals("Play time: 1:05", text(lines.items[3]));
      assertEquals("Time: 2:05", text(lines.items[4]));
      assertEquals("Hints: 3", text(lines.items[7]));
      Emulator.key(BACK);
      await("the main menu", StatusScreen.class);

      choose(-25);
      await("the awards", BoardBuilder.class);
      StreamFrame awards = shown().context;
      for(int i = 0; i < 13; ++i) {
         // The 13 awards are the frame's values 41 to 53, and only award 2 is visible.
         assertEquals("award " + i, i == 2, ((SceneNode) awards.getValue(41 + i)).visible);
      }
      // Value 58 names the award won, counting from 1.
      assertEquals("Award 3", text(awards.getValue(58)));
      Emulator.key(BACK);
      await("the main menu", StatusScreen.class);
      exit();
   }

   /** Help and About: the text pages, the people pages and the version, each from its menu. */
   @Test
   public void d_helpAndAboutPagesOpenFromTheirMenus() throws InterruptedException {
      Emulator.clearStores();
      boot(true);
      choose(-16);
      await("the help menu", HelpMenu.class);
      int[] pages = {-27, -28};
      // Each help page is an ActionScreen; its kind tells the two pages apart.
      int[] kinds = {11, 10};
      for(int i = 0; i < 2; ++i) {
         choose(pages[i]);
         await("text page " + pages[i], ActionScreen.class);
         assertEquals(kinds[i], shown().kind);
         Emulator.key(BACK);
         await("the help menu", HelpMenu.class);
      }
      Emulator.key(BACK);
      await("the main menu", StatusScreen.class);

      choose(-26);
      await("the about menu", FlashBlock.class);
      choose(-29);
      await("the version", VersionScreen.class);
      // The version page shows the MIDlet-Version property of the running MIDlet.
      assertEquals(clue.instance.getAppProperty("MIDlet-Version"), text(shown().context.getValue(7)));
      Emulator.key(BACK);
      await("the about menu", FlashBlock.class);
      choose(-17);
      await("the people", CardPanel.class);
      for(int k = 0; k < 6; ++k) {
         // The six people are items -18 to -23 of the people menu.
         choose(-18 - k);
         await("person " + (k + 1), WriteLinkTask.class);
         StreamFrame page = shown().context;
         assertEquals("About person " + (k + 1) + ".", text(page.getValue(7)));
         assertEquals("Person " + (k + 1), text(((Group) page.getValue(8)).childAt(1)));
         Emulator.key(BACK);
         await("the people", CardPanel.class);
      }
      Emulator.key(BACK);
      await("the about menu", FlashBlock.class);
      Emulator.key(BACK);
      await("the main menu", StatusScreen.class);
      exit();
   }

   /**
    * The pause menu (the code a case's menu key sends): its settings have no reset entry, its back
    * key returns, and going to the main menu asks first.
    */
   @Test
   public void e_pauseMenuSettingsAndMainMenu() throws InterruptedException {
      Emulator.clearStores();
      boot(true);
      // This sends the code a case's menu key sends, straight from the main menu.
      game().navigator.handleKey(-14);
      await("the pause menu", CasePauseMenu.class);
      choose(-15);
      await("the settings", SettingsScreen.class);
      ElementGroup items = ((TimedScene) shown()).sceneController;
      assertEquals(3, items.visibleCount);
      for(int i = 0; i < 3; ++i) {
         // -43 is the main menu's Reset all data; the pause menu's settings must not offer it.
         assertTrue(items.getWidget(i).value != -43);
      }
      Emulator.key(Emulator.SOFT2); // the host's right soft key is the back key
      await("the pause menu", CasePauseMenu.class);
      choose(-31);
      await("the main menu question", ChoiceScreen.class);
      Emulator.key(Emulator.SOFT1); // and the left one the fire key
      await("the main menu", StatusScreen.class);
      exit();
   }

   /** 9-8-7-6 arms the detector; then 5-5-0-0 and two digits (03) give the first 3 cases the top rating. */
   @Test
   public void f_cheatCodeRatesTheFirstCases() throws InterruptedException {
      Emulator.clearStores();
      boot(true);
      ScoreTable scores = game().playerState.progress;
      // Without 9-8-7-6 first, the digits change no score.
      type(new int[] {5, 5, 0, 0, 0, 3});
      assertEquals(0, scores.scores[0]);
      // Armed, 03 rates cases 0 to 2 with 4 and leaves case 3 at 0.
      type(new int[] {9, 8, 7, 6, 5, 5, 0, 0, 0, 3});
      assertEquals(4, scores.scores[0]);
      assertEquals(4, scores.scores[2]);
      assertEquals(0, scores.scores[3]);
      exit();
   }

   /** With sound on, the boot's clips get players that are started; with it off, no clip is set. */
   @Test
   public void g_soundOnStartsPlayersAndOffPlaysNothing() throws InterruptedException {
      // On a host with no audio mixer the test is skipped, not failed.
      Assume.assumeTrue("the host has no audio output (see README)", AudioSystem.getMixerInfo().length > 0);
      Emulator.clearStores();
      boot(true);
      SoundClip clip = game().sounds.channel.player.currentSound;
      assertNotNull(clip);
      assertNotNull(clip.player);
      int state = clip.player.getState();
      // A short clip may already have ended and been closed by the time it is read.
      assertTrue("state " + state, state == Player.STARTED || state == Player.CLOSED);
      exit();

      boot(false);
      // With sound off, no clip is ever set.
      assertNull(game().sounds.channel.player.currentSound);
      exit();
   }
}

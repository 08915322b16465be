/*
 * Writes a PlayerState to a byte array with writeTo, reads it back with readFrom, and checks what
 * survives. Items come back as a stack, the added entry keeps its fields, and the career card set
 * with true is the one pickCard hands to the other pile. A second test reuses one PlayerState and
 * checks that both setup and readFrom drop items and card traits left from earlier use. Both tests
 * do all their player work while holding Engine.renderLock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A player's save record read back, and a player set up again: the game's images, strings and
 * timers come from FGApp running in the emulator.
 */
public class PlayerStateTest {
    @BeforeClass
    public static void startTheGame() throws InterruptedException {
        // Runs once, before any PlayerState is built, because setup and reading use the running
        // game's resources.
        FGAppScreens.toMainMenu();
    }

    private static PlayerState player() {
        PlayerState c = new PlayerState();
        c.setup(0, null, 0, true, new Car(), 0);
        return c;
    }

    /**
     * The record is written in full before reading starts, and into may be a used object, so a
     * test can check that reading replaces its old contents.
     */
    private static PlayerState reload(PlayerState saved, PlayerState into) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        saved.writeTo(out);
        into.readFrom(new ByteArrayInputStream(out.toByteArray()), new Car());
        return into;
    }

    @Test
    public void reloadKeepsItemOrderEntriesAndTheLockedPreviousRank() {
        synchronized (Engine.renderLock) {
            PlayerState saved = player();
            saved.pushItem(new RandomReward(10000, null));
            saved.pushItem(new RandomReward(20000, null));
            Node entry = new Node();
            entry.x = 1;
            entry.value = 5;
            saved.addEntry(entry);
            saved.setCareer(CareerCard.create(6), true);
            saved.setCareer(CareerCard.create(0), false);

            PlayerState loaded = reload(saved, new PlayerState());
            // Pops are newest first: 20000 was pushed last, so it comes back first.
            assertEquals(20000, loaded.popItem().amount);
            assertEquals(10000, loaded.popItem().amount);
            assertEquals(1, loaded.entries.x);
            assertEquals(5, loaded.entries.value);
            // the locked college card goes back to the other pile
            Pile pile = new Pile();
            Pile other = new Pile();
            loaded.pickCard(pile, other);
            assertNull(pile.head);
            // Card 6 was set with true, so it lands in other while pile stays empty.
            assertEquals(6, ((CareerCard) other.head).slot);
        }
    }

    @Test
    public void setupAndLoadDropTheEarlierGamesItemsAndPerks() {
        synchronized (Engine.renderLock) {
            PlayerState used = player();
            used.pushItem(new RandomReward(10000, null));
            used.addCard(StwCard.create(2));
            used.setup(0, null, 0, true, new Car(), 0);
            assertNull(used.popItem());
            assertEquals(0, used.itemCount);

            used.addCard(StwCard.create(2));
            // The record of a fresh player is read into used, so the StwCard 2 added after setup
            // must not survive as trait 2.
            reload(player(), used);
            assertFalse(used.hasTrait(2));
        }
    }
}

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
public class CombatantTest {
    @BeforeClass
    public static void startTheGame() throws InterruptedException {
        FGAppScreens.toMainMenu();
    }

    private static Combatant player() {
        Combatant c = new Combatant();
        c.setup(0, null, 0, true, new CarEffect(), 0);
        return c;
    }

    private static Combatant reload(Combatant saved, Combatant into) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        saved.writeTo(out);
        into.readFrom(new ByteArrayInputStream(out.toByteArray()), new CarEffect());
        return into;
    }

    @Test
    public void reloadKeepsItemOrderEntriesAndTheLockedPreviousRank() {
        synchronized (GameCanvas2.renderLock) {
            Combatant saved = player();
            saved.pushItem(new RandomReward(10000, null));
            saved.pushItem(new RandomReward(20000, null));
            Node entry = new Node();
            entry.x = 1;
            entry.value = 5;
            saved.addEntry(entry);
            saved.setCareer(CareerCard.create(6), true);
            saved.setCareer(CareerCard.create(0), false);

            Combatant loaded = reload(saved, new Combatant());
            assertEquals(20000, loaded.popItem().amount);
            assertEquals(10000, loaded.popItem().amount);
            assertEquals(1, loaded.entries.x);
            assertEquals(5, loaded.entries.value);
            // the locked college card goes back to the other pile
            Pile pile = new Pile();
            Pile other = new Pile();
            loaded.pickCard(pile, other);
            assertNull(pile.head);
            assertEquals(6, ((CareerCard) other.head).slot);
        }
    }

    @Test
    public void setupAndLoadDropTheEarlierGamesItemsAndPerks() {
        synchronized (GameCanvas2.renderLock) {
            Combatant used = player();
            used.pushItem(new RandomReward(10000, null));
            used.addCard(StwCard.create(2));
            used.setup(0, null, 0, true, new CarEffect(), 0);
            assertNull(used.popItem());
            assertEquals(0, used.itemCount);

            used.addCard(StwCard.create(2));
            reload(player(), used);
            assertFalse(used.hasTrait(2));
        }
    }
}

/*
 * Checks the carousel frame's mask hiding and the key-sound dispatch directly, without the
 * emulator. Each test runs against a fresh GameContext in clue.appState, and restore puts the
 * saved one back. Private fields the screens read are filled by reflection before the call under
 * test.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Parts of clue's screens that run without the game: the carousel's selection masks and the key
 * clips.
 */
public class ClueScreensTest {
    private GameContext saved;

    @Before
    public void context() {
        saved = clue.appState;
        clue.appState = new GameContext();
    }

    @After
    public void restore() {
        clue.appState = saved;
    }

    /**
     * Writes a private field by reflection; c must be the class that declares name, because
     * getDeclaredField does not look in superclasses.
     */
    private static void set(Object o, Class c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void anInactiveCarouselFrameHidesItsMasks() throws Exception {
        CarouselScreen carousel = new CarouselScreen(null, 0, 0);
        CursorOverlay frame = new CursorOverlay(null);
        // Four cursor groups, matching the four masks the loop below checks.
        frame.cursors = new Group[] {new Group(), new Group(), new Group(), new Group()};
        set(carousel, CarouselScreen.class, "frame", frame);

        carousel.setFrameActive(false);
        assertFalse(frame.active);
        for (int i = 0; i < 4; i++) {
            assertFalse(frame.cursors[i].visible);
        }
        carousel.setFrameActive(true);
        assertTrue(frame.active);
    }

    @Test
    public void aKeyWithNoClipPlaysNothing() throws Exception {
        SoundEffects keys = new SoundEffects();
        Object[] clips = new Object[21];
        for (int i = 0; i < clips.length; i++) {
            clips[i] = new MediaInfoReader();
        }
        StreamFrame frame = new StreamFrame();
        set(frame, StreamFrame.class, "values", clips);
        keys.input.dataSource = new ButtonState();
        keys.input.dataSource.state = frame;

        // Key 22 lies past the last clip index (20), so the test fails if dispatching it throws.
        keys.dispatchKey(5);
        keys.dispatchKey(22);
        // Neither key may start a track on the player.
        assertNull(keys.channel.player.currentTrack);
    }
}

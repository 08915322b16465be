/*
 * Tests which frame a FrameAnimation shows after a given time. at() restarts the animation, moves
 * its timer on by the given milliseconds and pauses it there, so reading the frame afterwards is
 * stable. The game is started once for the class so that the timers run, and each test holds
 * Engine.renderLock.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The frame an animation shows for the time run on its timer; the timers come from FGApp running
 * in the emulator.
 */
public class FrameAnimationTest {
    @BeforeClass
    public static void startTheGame() throws InterruptedException {
        FGAppScreens.toMainMenu();
    }

    /** Played once, its timer moved on by ms and held there. */
    private static FrameAnimation at(FrameAnimation anim, int ms) {
        // The timer is restarted before shifting, so each reading starts from zero whatever the
        // animation did before.
        anim.restart();
        anim.scroller.shiftTimes(ms);
        anim.scroller.pause();
        return anim;
    }

    /**
     * There are three pauses of 1000 ms each, so the whole pass takes 3000 ms.
     */
    private static FrameAnimation pauses(int first, int second, int third) {
        FrameAnimation anim = new FrameAnimation();
        anim.setItemHeight(200);
        anim.appendFrame(null);
        anim.addPause(first, 1000);
        anim.addPause(second, 1000);
        anim.addPause(third, 1000);
        return anim;
    }

    @Test
    public void eachPauseLastsItsOwnTurn() {
        synchronized (Engine.renderLock) {
            // At 1500 ms the timer is inside the second pause, which shows 4. At 2500 ms it is
            // inside the third pause, which shows 5.
            assertEquals(4, at(pauses(3, 4, 5), 1500).getCurrentFrame());
            assertEquals(5, at(pauses(3, 4, 5), 2500).getCurrentFrame());
        }
    }

    @Test
    public void theEndOfAPassShowsTheLastFrame() {
        synchronized (Engine.renderLock) {
            // At 3100 ms the 3000 ms pass is over, and the last pause's frame 5 stays. Two 100 ms
            // frames are done after 200 ms, so at 300 ms the index stays at the last frame, 1.
            assertEquals(5, at(pauses(3, 4, 5), 3100).getCurrentFrame());
            FrameAnimation frames = new FrameAnimation();
            frames.setItemHeight(200);
            frames.addFrame(null, 100);
            frames.addFrame(null, 100);
            assertEquals(1, at(frames, 300).getCurrentIndex());
        }
    }

    @Test
    public void noPausesGiveNoFrame() {
        synchronized (Engine.renderLock) {
            // Without pauses the frame is -1, whether or not an item height has been set.
            assertEquals(-1, new FrameAnimation().getCurrentFrame());
            FrameAnimation anim = new FrameAnimation();
            anim.setItemHeight(200);
            assertEquals(-1, anim.getCurrentFrame());
        }
    }
}

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: boots a MIDlet of the suite in MicroEmulator's headless device inside the test's own JVM
 * (system class loader, so the test sees the MIDlet's statics), with the suite's JAD and a 360x640 screen.
 * Record stores are files under user.home, which the build points at target/test-home.
 */
final class Emulator {
   /** The device's key codes. */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

   interface Condition {
      boolean holds();
   }

   /** Starts midlet, once the one that ran before has ended (end). */
   static void start(String midlet) throws InterruptedException {
      // A MIDlet still running would share the game's statics with the new one.
      end();
      // --usesystemclassloader keeps the MIDlet's classes in the test's own loader, so statics
      // such as clue.appState read here are the game's.
      Headless.main(new String[] {"--usesystemclassloader", midlet, "--propertiesjad", "src/main/jad/suite.jad",
            "--rms", "file", "--resizableDevice", "360", "640"});
   }

   /**
    * The device ends the running MIDlet (its end key: destroyApp, then notifyDestroyed; the MIDlet
    * saves on its way out), and its game loop (the MIDlet's run) is let stop: no frame of it may run
    * on into the next MIDlet, which shares the game's statics.
    */
   static void end() throws InterruptedException {
      MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      MIDletContext context = midlet == null ? null : MIDletBridge.getMIDletContext(midlet);
      if(context != null) {
         try {
            context.getMIDletAccess().destroyApp(true);
         } catch(MIDletStateChangeException e) {
            throw new AssertionError(e);
         }
         // notifyDestroyed is called only when the context is still there after destroyApp.
         if(MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.notifyDestroyed();
         }
      }
      await("the game loop to stop", new Condition() {
         public boolean holds() {
            for(Thread thread : Thread.getAllStackTraces().keySet()) {
               for(StackTraceElement frame : thread.getStackTrace()) {
                  // Any thread that has a run frame of FGApp or clue is a game loop still going;
                  // run frames of other classes do not count.
                  if(frame.getMethodName().equals("run") && (frame.getClassName().equals("FGApp") || frame.getClassName().equals("clue"))) {
                     return false;
                  }
               }
            }
            return true;
         }
      }, 20000);
   }

   static void clearStores() {
      delete(new File(System.getProperty("user.home"), ".microemulator"));
   }

   private static void delete(File f) {
      // listFiles is null for a plain file or a missing path, which ends the recursion there.
      // Children are deleted first because File.delete fails on a directory that is not empty.
      File[] children = f.listFiles();
      if(children != null) {
         for(int i = 0; i < children.length; ++i) {
            delete(children[i]);
         }
      }
      f.delete();
   }

   /**
    * Presses and releases a key on the current MIDlet's display, as the device does, and waits until
    * the game has handled both: the display has handed them on (its events are served in order, so a
    * call queued after them runs after) and the game's own queue is empty again. The game queues a
    * few keys only (clue drops one that does not fit), so a key is never sent before the last one is
    * handled, however slow the machine.
    */
   static void key(int code) throws InterruptedException {
      final MIDlet midlet = MIDletBridge.getCurrentMIDlet();
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      final AtomicBoolean handedOn = new AtomicBoolean();
      display.keyPressed(code);
      display.keyReleased(code);
      // callSerially runs after the events already queued, so handedOn means both key events have
      // been passed on.
      display.getDisplay().callSerially(new Runnable() {
         public void run() {
            handedOn.set(true);
         }
      });
      await("the game to handle key " + code, new Condition() {
         public boolean holds() {
            // A MIDlet that has ended, as after the Yes to exit, counts as done.
            return MIDletBridge.getMIDletContext(midlet) == null || handedOn.get() && queueEmpty(midlet);
         }
      }, 20000);
   }

   /**
    * No input waits in the game: clue's event queue (clue.queueSize) or FGApp's key queue
    * (Engine.keyCount), read under the lock the game loop handles them in.
    */
   private static boolean queueEmpty(MIDlet midlet) {
      boolean isClue = midlet instanceof clue;
      try {
         Field size = isClue ? clue.class.getDeclaredField("queueSize") : Engine.class.getDeclaredField("keyCount");
         size.setAccessible(true);
         synchronized(isClue ? clue.lock : Engine.renderLock) {
            return size.getInt(isClue ? (Object) midlet : GameMain.instance2) == 0;
         }
      } catch(ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   /** Waits up to ms milliseconds for the condition; fails the test with what when it does not come. */
   static void await(String what, Condition condition, long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      while(!condition.holds()) {
         // The deadline is checked only after the condition fails, so the condition gets one last
         // look past it.
         if(System.currentTimeMillis() > end) {
            Assert.fail("timed out waiting for " + what);
         }
         Thread.sleep(20);
      }
   }
}

import java.io.File;

import org.junit.Assert;
import org.microemu.DisplayAccess;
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

   static void start(String midlet) {
      Headless.main(new String[] {"--usesystemclassloader", midlet, "--propertiesjad", "src/main/jad/suite.jad",
            "--rms", "file", "--resizableDevice", "360", "640"});
   }

   static void clearStores() {
      delete(new File(System.getProperty("user.home"), ".microemulator"));
   }

   private static void delete(File f) {
      File[] children = f.listFiles();
      if(children != null) {
         for(int i = 0; i < children.length; ++i) {
            delete(children[i]);
         }
      }
      f.delete();
   }

   /** Presses and releases a key on the current MIDlet's display, as the device does. */
   static void key(int code) {
      DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
      display.keyPressed(code);
      display.keyReleased(code);
   }

   /** Waits up to ms milliseconds for the condition; fails the test with what when it does not come. */
   static void await(String what, Condition condition, long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      while(!condition.holds()) {
         if(System.currentTimeMillis() > end) {
            Assert.fail("timed out waiting for " + what);
         }
         Thread.sleep(20);
      }
   }
}

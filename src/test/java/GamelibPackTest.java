import java.lang.reflect.Method;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Reads the generated /gamelib.N pack the way clue does: a ResourceCache loads a frame key with its
 * dependency frames (TableLoader and ChunkedResourceStream underneath, StreamFrame decoding the objects).
 */
public class GamelibPackTest {
   /**
    * The frame index is key >> 15: 2621520 >> 15 = 80.
    */
   private static final int MENU = 2621520; // frame 80, StatusScreen
   /**
    * 2687058 >> 15 = 82.
    */
   private static final int SOUND_QUESTION = 2687058; // frame 82, KeyLayout

   /** The pack's images are made by the device, as on the phone, so a device must exist. */
   @BeforeClass
   public static void device() throws Exception {
      // Only what image creation needs; no display component, and platform requests are refused.
      EmulatorContext context = new EmulatorContext() {
         private final InputMethod inputMethod = new J2SEInputMethod();
         private final DeviceDisplay display = new J2SEDeviceDisplay(this);
         private final FontManager fonts = new J2SEFontManager();

         public DisplayComponent getDisplayComponent() {
            return null;
         }

         public InputMethod getDeviceInputMethod() {
            return inputMethod;
         }

         public DeviceDisplay getDeviceDisplay() {
            return display;
         }

         public FontManager getDeviceFontManager() {
            return fonts;
         }

         public java.io.InputStream getResourceAsStream(String name) {
            // Resources come from the class path, where the gamelib pack files are.
            return GamelibPackTest.class.getResourceAsStream(name);
         }

         public boolean platformRequest(String url) {
            return false;
         }
      };
      Device device = DeviceImpl.create(context, GamelibPackTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION,
            J2SEDevice.class);
      DeviceFactory.setDevice(device);
   }

   /** ResourceCache.fetch without the running game: its own load(key, 12, 0), loading synchronously. */
   private static StreamFrame load(ResourceCache cache, int key) throws Exception {
      // load is private; its short parameter needs a Short argument for invoke.
      Method load = ResourceCache.class.getDeclaredMethod("load", new Class[] {int.class, short.class, int.class});
      load.setAccessible(true);
      ButtonState slot = (ButtonState) load.invoke(cache, new Object[] {new Integer(key), new Short((short) 12),
            new Integer(0)});
      // Without the running game, the slot must be ready right after load returns.
      Assert.assertTrue("frame of key " + key + " loaded", slot.isReady());
      return slot.state;
   }

   private static String text(CString s) {
      return ByteUtils.toJavaString(s);
   }

   @Test
   public void menuItemsReadBackWithTheirLabelsAndTheSharedStyle() throws Exception {
      ResourceCache cache = new ResourceCache();
      cache.setEnabled(true);
      StreamFrame menuFrame = load(cache, MENU);

      Assert.assertEquals("Menu", text((CString) menuFrame.getValue(1)));
      ElementGroup menu = (ElementGroup) menuFrame.getValue(2);
      // The menu is an inline object inside the root group; value 2 is a reference to it.
      Assert.assertSame(menu.parent, menuFrame.getValue(0));
      Assert.assertTrue(menu.visibleCount > 0);
      int[] codes = new int[] {-81, -33, -15, -24, -25, -16, -26, -30};
      String[] labels = new String[] {"Play", "Shop", "Settings", "Statistics", "Awards", "Help", "About", "Exit"};
      // One visible widget per code and label, in this order.
      Assert.assertEquals(codes.length, menu.visibleCount);
      // The style is value 4 of frame 166, a dependency: a reference counts through the dependency
      // frames' values in ResourceCache's order, so a wrong order reads another object here.
      StreamFrame styleFrame = load(cache, 5439654);
      for (int i = 0; i < codes.length; i++) {
         ToggleWidget item = menu.getWidget(i);
         Assert.assertEquals(codes[i], item.value);
         // Each item hangs under the menu's layout.
         Assert.assertSame(menu.layout, item.parent);
         TextRunLayout label = (TextRunLayout) item.childAt(1);
         Assert.assertEquals(labels[i], text(label.getText()));
         // The same style object, not an equal copy: a reference to the dependency's value must
         // resolve to it.
         Assert.assertSame(styleFrame.getValue(4), label.currentStyle);
      }
   }

   @Test
   public void framesAcrossChunkBoundariesDecode() throws Exception {
      TableLoader table = new TableLoader(ByteUtils.toByteBuffer("gamelib"));
      // The pack starts with the chunk size and the total length.
      table.map.seek(0);
      int chunkSize = table.map.readInt();
      int totalLength = table.map.readInt();
      Assert.assertTrue("the pack spans several chunk files", totalLength > chunkSize);
      int[] keys = new int[] {0, 32769, 65538, 589842, MENU, SOUND_QUESTION, 2326599, 5308578, 5439654};
      int crossing = 0;
      ResourceCache cache = new ResourceCache();
      cache.setEnabled(true);
      for (int i = 0; i < keys.length; i++) {
         // The frame's start from the key's frame index, 15 bits above the low 15.
         int start = table.offsets[(keys[i] >> 15) & 0x7FFF];
         // The frame ends where the next frame starts, or with the stream.
         int end = totalLength;
         for (int j = 0; j < table.offsets.length; j++) {
            if (table.offsets[j] > start && table.offsets[j] < end) {
               end = table.offsets[j];
            }
         }
         // end is exclusive, so the last byte is end - 1; with a chunk size of 1000, start 990 and
         // end 1010 lie in chunks 0 and 1.
         if (start / chunkSize != (end - 1) / chunkSize) {
            crossing++;
         }
         // Every frame must load, whether it crosses a chunk edge or not.
         load(cache, keys[i]);
      }
      // Without a crossing frame the loads would not reach a chunk edge at all.
      Assert.assertTrue("some frame spans two chunk files", crossing > 0);
      // Text values are exact byte strings: a byte lost or repeated at a chunk edge shows here.
      StreamFrame question = load(cache, SOUND_QUESTION);
      Assert.assertEquals("Sound", text((CString) question.getValue(3)));
      Assert.assertEquals("Play with sound?", text((CString) question.getValue(14)));
      StreamFrame labels = load(cache, 5308578);
      Assert.assertEquals("Yes", text((CString) labels.getValue(11)));
      Assert.assertEquals("No", text((CString) labels.getValue(12)));
   }
}

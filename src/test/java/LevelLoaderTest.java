import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * A level read by LevelLoader, as the case's loading screen hands it the level frame's ints.
 */
public class LevelLoaderTest {

   /** A frame holding the given values, as a loaded level frame does. */
   private static ButtonState frame(Object[] values) throws Exception {
      StreamFrame frame = new StreamFrame();
      // The field is private, so reflection fills it without reading any stream.
      Field field = StreamFrame.class.getDeclaredField("values");
      field.setAccessible(true);
      field.set(frame, values);
      ButtonState slot = new ButtonState();
      slot.state = frame;
      return slot;
   }

   /**
    * A loader that loops on this level fails after five seconds instead of hanging the run.
    */
   @Test(timeout = 5000)
   public void aCaseWithNoScriptAndNoOneInAnyRoomStartsAtTheGridsStart() throws Exception {
      GrowableIntArray cells = new GrowableIntArray();
      // 2 by 2 cells (room + 1, flag) of rooms 0 and 1; the first, room 1's, is the start (flag 2)
      cells.values = new int[] {2, 2, 1, 1, 1, 1, 2, 1};
      Object[] values = {0, 0, 0, 2, 0,
            // rooms 0 and 1: id, thing 9, limit 6 (no one in it), no entries
            0, 9, 6, 0, 1, 9, 6, 0,
            // the grid: rows, columns, cells; then no sections
            2, 2, cells, 0};
      LevelLoader loader = new LevelLoader(2, 0);
      loader.dataSource = frame(values);
      Container level = loader.buildLayout();
      // Room 1 becomes current only through the start flag on its cell, since no script or
      // occupant points anywhere.
      assertEquals(1, level.currentId);
      assertTrue(level.getCurrent().enabled);
   }
}

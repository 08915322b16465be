import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The route between two places of the case map, as the map view and the case's time use it: the
 * pack's map grid (frame 167) made into the place graph (RouteGrid), then searched (ShortestPaths).
 */
public class CaseMapRouteTest {

   private static RouteGrid packMap() throws Exception {
      ResourceCache cache = new ResourceCache();
      cache.setEnabled(true);
      // load is private, so it is reached by reflection with its exact (int, short, int)
      // signature.
      Method load = ResourceCache.class.getDeclaredMethod("load", new Class[] {int.class, short.class, int.class});
      load.setAccessible(true);
      // The cache must be enabled first (239) for load to read the grid from the pack as the game
      // does.
      ButtonState slot = (ButtonState) load.invoke(cache, new Object[] {new Integer(5472423), new Short((short) 12),
            new Integer(0)});
      GrowableIntArray cells = (GrowableIntArray) slot.state.getValue(0);
      // As LevelLoader builds it: 7 rows of 13 columns, two ints a cell.
      int[] values = new int[7 * 13 * 2];
      // Only the 7 × 13 × 2 = 182 ints the grid uses are copied; the growable array may hold more.
      System.arraycopy(cells.values, 0, values, 0, values.length);
      // 2 ints a cell, 13 columns, 7 rows: the same shape as the copied values.
      return new RouteGrid(values, 2, 13, 7);
   }

   @Test
   public void roomsMeetAtTheirDoorsAndTheRouteGoesRoomByRoom() throws Exception {
      RouteGrid grid = packMap();
      assertEquals(0, grid.goalNode);
      // Rooms 0..3 on top, 4..7 below: next rooms are linked, others are not.
      assertEquals(1, grid.linkMatrix[0][1]);
      assertEquals(1, grid.linkMatrix[1][5]);
      assertEquals(-1, grid.linkMatrix[0][5]);
      assertEquals(-1, grid.linkMatrix[0][2]);

      ShortestPaths paths = new ShortestPaths(grid.linkMatrix, 12);
      assertEquals(1, paths.distanceTo(0, 1));
      assertEquals(4, paths.distanceTo(0, 7));
      // 1000 is the distance to a room that cannot be reached from room 0.
      assertEquals(1000, paths.distanceTo(0, 9));
      // The way back from room 6 to room 1: the room between them, then the start.
      int[] back = paths.pathTo(1, 6);
      int steps = 0;
      // The loop counts the entries before the 1000 that ends the path.
      while (back[steps] != 1000) {
         steps++;
      }
      assertEquals(2, steps);
      assertEquals(1, back[steps - 1]);
      // The first entry must be a room next to room 6; the loop below checks each later step is a
      // link too.
      assertEquals(1, grid.linkMatrix[6][back[0]]);
      for (int i = 0; i + 1 < steps; i++) {
         assertEquals(1, grid.linkMatrix[back[i]][back[i + 1]]);
      }
   }
}

/*
 * Builds 12-location weight matrices where -1 means no road and checks ShortestPaths distances and
 * back paths from several sources, with 1000 marking unreachable or unused entries. It also checks
 * that reset leaves later lookups with the same results.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShortestPathsTest {
   /** Twelve locations, no roads but the ones added. */
   private static int[][] map() {
      int[][] w = new int[12][12];
      for(int i = 0; i < 12; ++i) {
         for(int j = 0; j < 12; ++j) {
            w[i][j] = -1;
         }
      }
      return w;
   }

   private static void road(int[][] w, int a, int b, int length) {
      w[a][b] = length;
      w[b][a] = length;
   }

   @Test
   public void takesTheShorterDetourAndWalksBackToTheSource() {
      int[][] w = map();
      road(w, 0, 5, 10);
      road(w, 0, 3, 2);
      road(w, 3, 5, 3);
      ShortestPaths paths = new ShortestPaths(w, 0);

      // The direct road costs 10, while the detour through 3 costs 2 + 3 = 5, so 5 is expected.
      assertEquals(5, paths.distanceTo(0, 5));
      // The path runs backward from the target: 3, then the source 0, with 1000 in the remaining
      // slots.
      int[] back = paths.pathTo(0, 5);
      assertEquals(3, back[0]);
      assertEquals(0, back[1]);
      assertEquals(1000, back[2]);
   }

   @Test
   public void unreachableLocationStaysAtTheMarkAndANewSourceIsRecomputed() {
      int[][] w = map();
      road(w, 1, 2, 4);
      ShortestPaths paths = new ShortestPaths(w, 0);

      // Location 7 has no road at all, so its distance stays at the mark.
      assertEquals(1000, paths.distanceTo(1, 7));
      assertEquals(4, paths.distanceTo(1, 2));
      assertEquals(0, paths.distanceTo(2, 2));
      // Source 2 gives the same length over the one road in the other direction.
      assertEquals(4, paths.distanceTo(2, 1));
      int[] none = new int[12];
      java.util.Arrays.fill(none, 1000);
      // A target equal to its source has no step back, so every entry stays 1000.
      assertArrayEquals(none, paths.pathTo(2, 2));
   }

   @Test
   public void lookupsAfterResetAreComputedAgain() {
      int[][] w = map();
      road(w, 0, 4, 6);
      ShortestPaths paths = new ShortestPaths(w, 0);

      assertEquals(6, paths.distanceTo(0, 4));
      paths.reset();
      assertEquals(6, paths.distanceTo(0, 4));
      paths.reset();
      assertEquals(0, paths.pathTo(0, 4)[0]);
   }
}

/*
 * Adds 0 to 24 twice each to an IntSet with id 7, then expects 25 values stored in order and the
 * id unchanged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IntSetTest {
   @Test
   public void keepsMoreThanTwentyDistinctValues() {
      IntSet set = new IntSet(7);
      for(int i = 0; i < 25; ++i) {
         set.addIfAbsent(i);
         set.addIfAbsent(i);
      }
      assertEquals(25, set.count);
      assertEquals(24, set.values[24]);
      assertEquals(7, set.id);
   }
}

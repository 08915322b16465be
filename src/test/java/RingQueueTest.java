/*
 * Fills a RingQueue of capacity 5, expects a sixth push to return false, then pops the five items
 * in push order until it is empty.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RingQueueTest {
   @Test
   public void holdsAsManyItemsAsItsCapacityInOrder() {
      RingQueue queue = new RingQueue(5);
      SlotTable3[] items = SlotTable3.createTables(5);
      for(int i = 0; i < 5; ++i) {
         assertTrue(queue.push(items[i]));
      }
      assertFalse(queue.push(new SlotTable3()));
      for(int i = 0; i < 5; ++i) {
         assertSame(items[i], queue.pop());
      }
      assertTrue(queue.isEmpty());
   }
}

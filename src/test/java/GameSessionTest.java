/*
 * relinkRange from a group to its next sibling hides the start and shows the end, then stops
 * there.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameSessionTest {
   @Test
   public void relinkRangeStopsWhenTheStartReachesTheEnd() {
      Group start = new Group();
      Group end = new Group();
      start.nextSibling = end;
      end.visible = false;

      GameSession.relinkRange(start, end, 0);
      assertFalse(start.visible);
      assertTrue(end.visible);
   }
}

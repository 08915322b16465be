import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RouteGridTest {
   @Test
   public void linksAndGoalInTheLastRowAndColumnAreFound() {
      // Open cells 0 1 / 2 8; 8 is a special cell.
      RouteGrid grid = new RouteGrid(new int[] {1, 1, 2, 1, 3, 1, 9, 1}, 2, 2, 2);
      // Links run along rows, 0 to 1 and 2 to 8, and down columns, 0 to 2 and 1 to 8, the last row
      // and column included.
      assertEquals(1, grid.linkMatrix[0][1]);
      assertEquals(1, grid.linkMatrix[0][2]);
      assertEquals(1, grid.linkMatrix[1][8]);
      assertEquals(1, grid.linkMatrix[2][8]);

      // One row: cell 0, then the goal cell 5.
      assertEquals(5, new RouteGrid(new int[] {1, 1, 6, 2}, 2, 2, 1).goalNode);
   }
}

/*
 * Tests FlowBoard.findAndSelect on small grids. board() fills a RouteGrid from row arrays and
 * overrides the layout getters with small fixed sizes. The preset and border hooks do nothing, so
 * only the search itself is exercised.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlowBoardTest {
   /** A board over closed cells of the given values, -1 for none; one array per row. */
   private static FlowBoard board(int[][] rows) {
      int height = rows.length;
      int width = rows[0].length;
      // Each cell takes two ints. Its value goes in the first one, shifted up by one so that -1
      // (no value) becomes 0, and the second int stays 0.
      int[] cells = new int[width * height * 2];
      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            cells[2 * (y * width + x)] = rows[y][x] + 1;
         }
      }
      FlowBoard board = new FlowBoard(null, new RouteGrid(cells, 2, width, height)) {
         public short getSpriteWidth() { return 1; }
         public short getBorderSize() { return 1; }
         public short getMargin() { return 0; }
         public short getCellWidth() { return 8; }
         public short getCellHeight() { return 8; }
         public short getHighlightWidth() { return 2; }
         public boolean isPreset(int value) { return false; }
         public void markPreset(int value) {}
         public void addRegionBorder(int value, int startX, int startY, int endX, int endY) {}
      };
      board.containerSprite = new Group();
      board.boardSprite = new Group();
      // Eight highlight slots are reserved for each cell.
      board.highlights = new ActorState[width * height * 8];
      return board;
   }

   @Test
   public void selectsTheNearestValueMeasuredFromALoneCurrentCell() {
      FlowBoard board = board(new int[][] {
            {0, -1, -1, -1, 1, -1, -1},
            {-1, -1, -1, 0, -1, 2, -1}});
      // Value 0 appears twice, at (0,0) and (3,1). The expected pick, 2, sits at (5,1) on the
      // second cell's row.
      board.currentValue = 0;

      assertTrue(board.findAndSelect(3, true));
      assertEquals(2, board.currentValue);
   }

   @Test
   public void findsANeighbourInTheLastRowOrColumn() {
      // A single column of three rows, then a single row of three columns. The other value sits in
      // the last row and then the last column, so the search has to reach the final index.
      FlowBoard board = board(new int[][] {{0}, {0}, {1}});
      board.currentValue = 0;
      assertTrue(board.findAndSelect(1, true));
      assertEquals(1, board.currentValue);

      board = board(new int[][] {{1, 0, 0}});
      board.currentValue = 0;
      assertTrue(board.findAndSelect(2, true));
      assertEquals(1, board.currentValue);
   }
}
